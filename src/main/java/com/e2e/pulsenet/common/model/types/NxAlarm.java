/*
 * Uses the same scheme as LnAlarm but with seven bits, 0 to 6. VOLTAGE_HIGH is "3" here, while "3"
 * in LnAlarm is REFLECTED_POWER_HIGH, so a bit position means different alarms on NX and LN.
 */
package com.e2e.pulsenet.common.model.types;

import com.e2e.stingray.core.data.model.data.EnumData;

/**
 * Alarms an Orbit NX radio interface reports in its alarm bitmap. The value of each alarm is its
 * bit position in that bitmap, counted from the first character of the bit string.
 */
public enum NxAlarm implements EnumData {

    RF_PLL_UNLOCKED("0"),
    TEMPERATURE_HIGH("1"),
    VOLTAGE_LOW("2"),
    VOLTAGE_HIGH("3"),
    TX_POWER_FAULT("4"),
    RSSI_LOW("5"),
    CONFIG_INVALID("6");

    /**
     * A decimal string index, so the caller must parse it before use.
     */
    private final String value;

    NxAlarm(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
