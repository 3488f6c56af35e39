/*
 * Four hop patterns, numbered one to four.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Frequency hop pattern configured on a Mercury 900 radio.
 */
public enum MercuryHopPattern {

    PATTERN_1,
    PATTERN_2,
    PATTERN_3,
    PATTERN_4
}
