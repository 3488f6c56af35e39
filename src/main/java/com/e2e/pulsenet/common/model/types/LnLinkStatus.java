/*
 * Four link states, from DISCONNECTED through SCANNING and CONNECTING to CONNECTED.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Link state of an Orbit LN radio interface or of one of its connected remotes.
 */
public enum LnLinkStatus {

    DISCONNECTED,
    SCANNING,
    CONNECTING,
    CONNECTED
}
