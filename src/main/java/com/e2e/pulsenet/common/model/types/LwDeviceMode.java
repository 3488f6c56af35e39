/*
 * The same three constants as the LN and NX mode enums, kept as a separate type.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Operating mode of an Orbit LW radio interface.
 */
public enum LwDeviceMode {

    ACCESSPOINT,
    REMOTE,
    STOREANDFORWARD
}
