/*
 * NONE, LOCAL or RADIUS; no server settings are held here.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * How a radio authenticates the devices that join its network.
 */
public enum MdsDeviceAuthenticationMode {

    NONE,
    LOCAL,
    RADIUS
}
