/*
 * Two HTTP authentication schemes, Basic and Digest.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Authentication scheme of the radio's web interface.
 */
public enum MdsHttpAuthMode {

    BASIC,
    DIGEST
}
