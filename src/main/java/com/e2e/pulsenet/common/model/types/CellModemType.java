/*
 * NONE marks a radio without a modem; the other three name LTE categories.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Kind of cell modem fitted in the radio.
 */
public enum CellModemType {

    NONE,
    LTE,
    LTE_CAT1,
    LTE_CATM1
}
