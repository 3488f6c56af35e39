/*
 * Four modems: FSK_2, FSK_4, GFSK and QPSK.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Modem currently used by an Orbit NX radio interface.
 */
public enum NxModemType {

    FSK_2,
    FSK_4,
    GFSK,
    QPSK
}
