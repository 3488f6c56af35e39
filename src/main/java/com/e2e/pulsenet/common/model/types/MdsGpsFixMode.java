/*
 * No fix, a two-dimensional fix, or a three-dimensional fix.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Kind of position fix the GPS service of an Orbit radio has.
 */
public enum MdsGpsFixMode {

    NO_FIX,
    FIX_2D,
    FIX_3D
}
