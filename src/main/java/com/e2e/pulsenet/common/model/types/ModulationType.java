/*
 * Four modulations, listed from BPSK up to QAM64.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Modulation currently active on an Orbit LN radio interface.
 */
public enum ModulationType {

    BPSK,
    QPSK,
    QAM16,
    QAM64
}
