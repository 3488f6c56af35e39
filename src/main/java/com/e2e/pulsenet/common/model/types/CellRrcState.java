/*
 * Idle or connected RRC state, with UNKNOWN as the remaining choice.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Radio resource control (RRC) state of the cell modem.
 */
public enum CellRrcState {

    IDLE,
    CONNECTED,
    UNKNOWN
}
