/*
 * Six LTE channel widths from 1.4 to 20 MHz, smallest first, with no numeric value stored.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Channel bandwidth of the cellular (LTE) link reported by the cell modem.
 */
public enum CellBandwidth {

    BW_1_4_MHZ,
    BW_3_MHZ,
    BW_5_MHZ,
    BW_10_MHZ,
    BW_15_MHZ,
    BW_20_MHZ
}
