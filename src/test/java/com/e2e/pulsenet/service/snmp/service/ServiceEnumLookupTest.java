/*
 * Checks two enum lookups: DeviceSysObjectIdEnum matches the sysObjectID string exactly, and
 * MNIRadioLocationEnum is found by the thousands of an index.
 */
package com.e2e.pulsenet.service.snmp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ServiceEnumLookupTest {

    @Test
    void sysObjectIdMatchesOnlyExactly() {
        assertEquals(DeviceSysObjectIdEnum.WIYZ_GATEWAY, DeviceSysObjectIdEnum.getMatchingEnum("1.3.6.1.4.1.4130.2.1.6"));
        // A longer OID that starts with a known one, or null, gives null.
        assertNull(DeviceSysObjectIdEnum.getMatchingEnum("1.3.6.1.4.1.4130.2.1.6.0"));
        assertNull(DeviceSysObjectIdEnum.getMatchingEnum(null));
    }

    @Test
    void radioLocationIsLookedUpByTheThousandsOfTheIndex() {
        assertEquals(MNIRadioLocationEnum.NO_PREFIX, MNIRadioLocationEnum.getInstance(999));
        // 2005 has 2 thousands and gives FE_PRIMARY; 999 has 0; 6000 has 6, past the last range,
        // and gives null.
        assertEquals(MNIRadioLocationEnum.FE_PRIMARY, MNIRadioLocationEnum.getInstance(2005));
        assertEquals(MNIRadioLocationEnum.RADIO_IS_CONNECTED_TO, MNIRadioLocationEnum.getInstance(5999));
        assertNull(MNIRadioLocationEnum.getInstance(6000));
    }
}
