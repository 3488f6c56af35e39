/*
 * A two-state switch, DISABLED or ENABLED, with no key details held.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Over-the-air data encryption setting of an MDS radio.
 */
public enum MdsDataEncryption {

    DISABLED,
    ENABLED
}
