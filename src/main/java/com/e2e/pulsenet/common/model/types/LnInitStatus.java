/*
 * Four initialization stages, ending in INITIALIZED or FAILED.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Initialization state of an Orbit LN radio interface.
 */
public enum LnInitStatus {

    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZED,
    FAILED
}
