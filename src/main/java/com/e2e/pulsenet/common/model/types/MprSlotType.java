/*
 * Three values: no active slot, the upper slot, or the lower slot.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Which slot of an Orbit MPR radio is active; NONE means no slot is active.
 */
public enum MprSlotType {

    NONE,
    UPPER,
    LOWER
}
