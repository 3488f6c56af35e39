/*
 * Internal clock, GPS, over-the-air, or PTP as the timing source.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Timing source a TD220 radio synchronizes its time slots to.
 */
public enum TdTimingSource {

    INTERNAL,
    GPS,
    OTA,
    PTP
}
