/*
 * Five dwell times that double from 8 to 128 ms, with the milliseconds in the names.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Hop dwell time configured on an EntraNet access point.
 */
public enum EntraNetDwellTime {

    MS_8,
    MS_16,
    MS_32,
    MS_64,
    MS_128
}
