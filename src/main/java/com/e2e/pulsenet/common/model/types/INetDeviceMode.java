/*
 * Three iNET modes with underscored names, unlike the LN, LW and NX mode enums.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Operating mode of an iNET radio that is not an access point.
 */
public enum INetDeviceMode {

    ACCESS_POINT,
    REMOTE,
    STORE_AND_FORWARD
}
