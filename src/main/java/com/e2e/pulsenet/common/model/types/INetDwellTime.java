/*
 * Five dwell times, roughly doubling from 16 to 262 ms, with the milliseconds in the names.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Hop dwell time configured on an iNET access point.
 */
public enum INetDwellTime {

    MS_16,
    MS_32,
    MS_65,
    MS_131,
    MS_262
}
