/*
 * Web interface switched off, served over plain HTTP, or served over HTTPS.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Access mode of the radio's web interface.
 */
public enum MdsHttpMode {

    DISABLED,
    HTTP,
    HTTPS
}
