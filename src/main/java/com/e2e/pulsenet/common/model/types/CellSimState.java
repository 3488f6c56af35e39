/*
 * Four SIM states, from absent through READY to LOCKED and ERROR.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * State of the SIM card in the cell modem.
 */
public enum CellSimState {

    NOT_PRESENT,
    READY,
    LOCKED,
    ERROR
}
