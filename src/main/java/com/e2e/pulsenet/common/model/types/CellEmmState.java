/*
 * Four EMM states, pairing each settled state with its transitional one.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * EPS mobility management (EMM) state of the cell modem.
 */
public enum CellEmmState {

    DEREGISTERED,
    REGISTERED_INITIATED,
    REGISTERED,
    DEREGISTERED_INITIATED
}
