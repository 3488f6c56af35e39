/*
 * Three LN modes, each written as one word without underscores.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Operating mode of an Orbit LN (licensed narrowband) radio interface.
 */
public enum LnDeviceMode {

    ACCESSPOINT,
    REMOTE,
    STOREANDFORWARD
}
