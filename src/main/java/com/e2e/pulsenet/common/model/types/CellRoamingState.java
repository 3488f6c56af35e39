/*
 * Three values: UNKNOWN is the choice beside home and roaming.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Whether the cell modem is on its home network or roaming.
 */
public enum CellRoamingState {

    HOME,
    ROAMING,
    UNKNOWN
}
