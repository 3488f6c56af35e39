/*
 * Four initialization stages, ending in INITIALIZED or FAILED.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Initialization state of an Orbit NX radio interface.
 */
public enum NxInitStatus {

    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZED,
    FAILED
}
