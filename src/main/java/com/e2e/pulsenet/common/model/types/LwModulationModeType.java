/*
 * Four LW modulations, listed from FSK2 up to QAM16.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Modulation last used on an Orbit LW link, as seen by the access point or a remote.
 */
public enum LwModulationModeType {

    FSK2,
    FSK4,
    QPSK,
    QAM16
}
