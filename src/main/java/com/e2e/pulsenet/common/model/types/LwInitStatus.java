/*
 * Four stages whose names match the LN and NX init enums.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Initialization state of an Orbit LW radio interface.
 */
public enum LwInitStatus {

    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZED,
    FAILED
}
