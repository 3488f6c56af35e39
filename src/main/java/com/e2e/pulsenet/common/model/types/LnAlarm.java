/*
 * Each alarm's getValue gives its bit index as a decimal string from 0 to 5. For example,
 * MODEM_FAULT is "5", the sixth character of the bitmap string.
 */
package com.e2e.pulsenet.common.model.types;

import com.e2e.stingray.core.data.model.data.EnumData;

/**
 * Alarms an Orbit LN radio interface reports in its alarm bitmap. The value of each alarm is its
 * bit position in that bitmap, counted from the first character of the bit string.
 */
public enum LnAlarm implements EnumData {

    RF_PLL_UNLOCKED("0"),
    TEMPERATURE_HIGH("1"),
    VOLTAGE_LOW("2"),
    REFLECTED_POWER_HIGH("3"),
    RSSI_LOW("4"),
    MODEM_FAULT("5");

    /**
     * Kept as a string, so a caller must parse it before using it as an index.
     */
    private final String value;

    LnAlarm(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
