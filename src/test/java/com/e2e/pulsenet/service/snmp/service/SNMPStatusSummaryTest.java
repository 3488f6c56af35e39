/*
 * Checks that SNMPStatusSummary counts devices by the SNMP status in their data, and that add
 * merges two device lists, treating a null list as empty.
 */
package com.e2e.pulsenet.service.snmp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.snmp.SnmpStatus;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SNMPStatusSummaryTest {

    @Test
    void eachStatusIsCountedAndEveryDeviceInTheTotal() {
        // Seven devices: MAC_NOT_FOUND and the null status count only toward the total, while
        // MAC_DOES_NOT_MATCH alone fills the MAC count.
        SNMPStatusSummary summary = new SNMPStatusSummary(devices(SnmpStatus.STATUS_OK, SnmpStatus.STATUS_OK,
                SnmpStatus.STATUS_WARN, SnmpStatus.STATUS_ERROR, SnmpStatus.STATUS_MAC_DOES_NOT_MATCH,
                SnmpStatus.STATUS_MAC_NOT_FOUND, null));

        assertCounts(summary, 7, 2, 1, 1, 1);
    }

    @Test
    void addSumsBothListsAndANullListAddsNothing() {
        SNMPStatusSummary sum = SNMPStatusSummary.add(devices(SnmpStatus.STATUS_OK, SnmpStatus.STATUS_WARN),
                devices(SnmpStatus.STATUS_OK, SnmpStatus.STATUS_ERROR, SnmpStatus.STATUS_MAC_DOES_NOT_MATCH));
        assertCounts(sum, 5, 2, 1, 1, 1);

        // The null first list adds nothing, leaving one device with one warning.
        assertCounts(SNMPStatusSummary.add(null, devices(SnmpStatus.STATUS_WARN)), 1, 0, 1, 0, 0);
    }

    private static List<Device> devices(SnmpStatus... statuses) {
        // Each device carries only its SNMP status; the list that toList returns is unmodifiable.
        return Arrays.stream(statuses).map(s -> {
            Device device = new Device();
            device.setData(CoreDeviceData.SNMP_STATUS, s);
            return device;
        }).toList();
    }

    private static void assertCounts(SNMPStatusSummary summary, int devices, int ok, int warn, int error, int mac) {
        // Comparing one list of five values shows every count at once when the assertion fails.
        assertEquals(List.of(devices, ok, warn, error, mac), List.of(summary.numDevices,
                summary.getNumDevicesCompletedSNMP(), summary.getNumDevicesWarning(), summary.getNumDevicesError(),
                summary.getNumDevicesMACsNotMatching()));
    }
}
