package com.e2e.pulsenet.service.snmp.service;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Radio location prefixes for MNI, looked up by the thousands of the interface description index, so the role in
 * the GUI can reflect this
 */

public enum MNIRadioLocationEnum {

    NO_PREFIX(0, ""),
    NE_PRIMARY(1, "NE Pri "),
    FE_PRIMARY(2, "FE Pri "),
    NE_SECONDARY(3, "NE Sec "),
    FE_SECONDARY(4, "FE Sec "),
    RADIO_IS_CONNECTED_TO(5, "");

    private int thousands;
    private String radioLocation;

    private static final Map<Integer, MNIRadioLocationEnum> mniRadioLocationMap = Maps.newHashMap();

    static {
        for (MNIRadioLocationEnum e : MNIRadioLocationEnum.values()) {
            // Thousands values must stay unique, or a later constant replaces an earlier one in
            // the lookup.
            mniRadioLocationMap.put(e.thousands, e);
        }
    }

    MNIRadioLocationEnum(int thousands, String radioLocation) {
        this.thousands = thousands;
        this.radioLocation = radioLocation;
    }

    public String getRadioLocation() {
        return radioLocation;
    }

    public static MNIRadioLocationEnum getInstance(int ifDescrIndex) {
        // Integer division picks the thousands, e.g. 2005 gives 2, which is FE_PRIMARY. Indexes
        // from 6000 upward have no entry and give null.
        int thousands = ifDescrIndex / 1000;
        return mniRadioLocationMap.get(thousands);
    }

}
