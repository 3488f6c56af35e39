/*
 * Three connection states, ordered from disconnected to connected.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Connection state of a remote in an EntraNet access point's remote database.
 */
public enum EntraNetConnectionStatus {

    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
