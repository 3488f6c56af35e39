/*
 * Each constant's getValue returns its model-prefixed key. The raw readings 1 to 3 occur under
 * both INet1 and INet2, so only the prefix keeps the two sets apart. For example, raw 3 on INet2
 * gives "INet2_3", which is INET2_1_MBPS.
 */
package com.e2e.pulsenet.common.model.types;

import com.e2e.stingray.core.data.model.data.EnumData;

/**
 * Over-the-air data rate of an iNET station. The same raw reading means different rates on the
 * two models, so each value is the device model and the raw reading joined by an underscore, for
 * example "INet1_3".
 */
public enum INetStationDataRate implements EnumData {

    INET1_256_KBPS("INet1_1"),
    INET1_512_KBPS("INet1_2"),
    INET1_1_MBPS("INet1_3"),
    INET2_256_KBPS("INet2_1"),
    INET2_512_KBPS("INet2_2"),
    INET2_1_MBPS("INet2_3");

    /**
     * The key's case differs from the constant names (INet1 against INET1), so match against this
     * value, not name().
     */
    private final String value;

    INetStationDataRate(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
