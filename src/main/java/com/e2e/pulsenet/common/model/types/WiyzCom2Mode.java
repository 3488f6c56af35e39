/*
 * COM2 disabled, used as a console, or used for data.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Use of the COM2 serial port on a WiYZ radio.
 */
public enum WiyzCom2Mode {

    DISABLED,
    CONSOLE,
    DATA
}
