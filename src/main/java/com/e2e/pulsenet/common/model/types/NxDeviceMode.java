/*
 * Three NX modes, named without underscores like the LN and LW ones.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Operating mode of an Orbit NX radio interface.
 */
public enum NxDeviceMode {

    ACCESSPOINT,
    REMOTE,
    STOREANDFORWARD
}
