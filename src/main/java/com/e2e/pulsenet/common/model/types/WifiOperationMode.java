/*
 * Access point or station, with UNKNOWN as a third value.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Operating mode of an Orbit Wi-Fi interface.
 */
public enum WifiOperationMode {

    ACCESS_POINT,
    STATION,
    UNKNOWN
}
