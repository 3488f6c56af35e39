/*
 * Three Orbit radio families: NX, LN and LW.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Which radio family an Orbit network interface belongs to; their interface type alone does not
 * tell them apart.
 */
public enum MdsInterfaceType {

    NX,
    LN,
    LW
}
