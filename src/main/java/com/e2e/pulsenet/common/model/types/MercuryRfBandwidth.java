/*
 * Four platform D widths, from 1.75 to 7 MHz.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * RF channel bandwidth of a platform D Mercury radio.
 */
public enum MercuryRfBandwidth {

    BW_1_75MHZ,
    BW_3_5MHZ,
    BW_5MHZ,
    BW_7MHZ
}
