/*
 * Two states: the receiver has no GPS fix or has one.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Whether the GPS receiver of a Mercury radio has a position fix.
 */
public enum MercuryGpsFixStatus {

    NO_FIX,
    FIX
}
