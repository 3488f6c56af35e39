/*
 * Four link states, used for both the interface and each remote.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Link state of an Orbit LW radio interface or of one of its connected remotes.
 */
public enum LwLinkStatus {

    DISCONNECTED,
    SCANNING,
    CONNECTING,
    CONNECTED
}
