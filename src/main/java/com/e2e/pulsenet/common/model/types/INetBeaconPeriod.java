/*
 * Four beacon periods; declaration order does not run fastest to slowest, so ordinal order does
 * not track speed.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Beacon period configured on an iNET access point.
 */
public enum INetBeaconPeriod {

    NORMAL,
    FAST,
    MODERATE,
    SLOW
}
