/*
 * Six modem states, listed from DISABLED through CONNECTED, with ERROR last.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Operating state of the cell modem.
 */
public enum CellModemState {

    DISABLED,
    INITIALIZING,
    SEARCHING,
    REGISTERED,
    CONNECTED,
    ERROR
}
