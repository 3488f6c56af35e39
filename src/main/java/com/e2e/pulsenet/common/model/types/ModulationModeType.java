/*
 * Four LN modulations, listed from QPSK up to QAM64.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Modulation last used on an Orbit LN link, as seen by the access point or a remote.
 */
public enum ModulationModeType {

    QPSK,
    QAM16,
    QAM32,
    QAM64
}
