/*
 * SINGLE, or DUAL_1 and DUAL_2 for the two sides of a dual unit.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Platform build of an Orbit MPR radio: a single unit or one side of a redundant dual unit.
 */
public enum MprPlatformType {

    SINGLE,
    DUAL_1,
    DUAL_2
}
