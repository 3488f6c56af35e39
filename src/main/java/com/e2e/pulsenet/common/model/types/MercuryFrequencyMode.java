/*
 * Fixed frequency, hopping, or hopping with handoff.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Frequency mode of a Mercury 900 radio.
 */
public enum MercuryFrequencyMode {

    FIXED,
    HOPPING,
    HOPPINGWITHHANDOFF
}
