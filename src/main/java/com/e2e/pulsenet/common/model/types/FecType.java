/*
 * Two values, OFF and ON, with nothing attached to either.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Forward error correction currently active on an Orbit LN radio.
 */
public enum FecType {

    OFF,
    ON
}
