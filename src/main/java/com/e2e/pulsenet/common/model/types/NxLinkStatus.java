/*
 * Four link states, used for the interface and for each remote.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Link state of an Orbit NX radio interface or of one of its connected remotes.
 */
public enum NxLinkStatus {

    DISCONNECTED,
    SCANNING,
    CONNECTING,
    CONNECTED
}
