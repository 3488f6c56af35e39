/*
 * Exercises Mercury900 remote collection end to end, and the ways a configuration run can fail.
 * Every device here uses the same recorded address. REMOTE is a format string filled with id, MAC
 * and SNMP credential; varying the MAC or credential against that one recording drives each error
 * path. performance runs a performance collection, asserts the first interface is UP, and returns
 * that interface's raw data map for rate checks. The first poll has no rates, so the recording is
 * changed between two calls.
 */
package com.e2e.pulsenet.service.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.networkinterface.InterfaceOperStatus;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterfaceType;
import com.e2e.stingray.core.data.model.snmp.SnmpStatus;
import com.e2e.stingray.standin.DeviceRecording;
import com.e2e.stingray.standin.Store;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MercuryCollectionTest extends ServiceTest {

    /**
     * The three %s slots take, in order, the device id, the MAC and the SNMP credential.
     */
    private static final String REMOTE = "{\"id\":\"%s\",\"data\":{\"isSnmpDevice\":true,\"model\":\"Mercury900\","
            + "\"role\":\"Remote\",\"ipAddress\":\"127.0.1.1\",\"macAddress\":\"%s\",\"snmpCredential\":\"%s\","
            + "\"snmpVersion\":\"V2c\",\"snmpPort\":161}}";

    /**
     * Both polls go through here, so the link state of interface 0 is asserted on every call.
     */
    private static Map<String, Object> performance(String id) throws Exception {
        List<NetworkInterface> interfaces = collectPerformance(id).getDataAsList(CoreDeviceData.NETWORK_INTERFACES);
        assertEquals(InterfaceOperStatus.UP.name(), interfaces.get(0).getDataAsString(CoreDeviceData.OPER_STATUS));
        return interfaces.get(0).getData();
    }

    @Test
    void configurationAndPerformanceOfAMercuryRadioReachTheStore() throws Exception {
        // Credential "public" and this MAC both match the recording, so this is the success case.
        putDevice(String.format(REMOTE, "m11", "00:06:3d:01:01:01", "public"));

        collectConfiguration("m11");

        Device stored = storedDevice("m11");
        assertEquals("Remote 11", stored.getDataAsString(CoreDeviceData.NAME));
        assertEquals("MRC0011", stored.getDataAsString(CoreDeviceData.SERIAL_NUMBER));
        assertEquals("3.2.1", stored.getDataAsString(CoreDeviceData.FIRMWARE_VERSION));
        assertEquals(SnmpStatus.STATUS_OK.name(), stored.getDataAsString(CoreDeviceData.SNMP_STATUS));
        List<NetworkInterface> interfaces = stored.getDataAsList(CoreDeviceData.NETWORK_INTERFACES);
        assertEquals(1, interfaces.size());
        // The single interface is typed ETHERNET by name.
        assertEquals(NetworkInterfaceType.ETHERNET.name(), interfaces.get(0).getDataAsString(CoreDeviceData.IF_TYPE));
        assertEquals("UP", interfaces.get(0).getDataAsString(CoreDeviceData.ADMIN_STATUS));

        assertNull(performance("m11").get("inOctetsRate"), "no rate on the first poll");
        // Overrides these four counters of interface 2 in the recording for the next poll.
        DeviceRecording.load("127.0.1.1").set(Map.of("IF-MIB::ifInOctets.2", "1600000", "IF-MIB::ifInErrors.2", "300",
                "IF-MIB::ifInDiscards.2", "600", "IF-MIB::ifInUnknownProtos.2", "900"));
        // With a poll interval t, inErrorsRate is 300/t, and inErrorTotalRate sums (300 + 600 +
        // 900)/t = 1800/t, six times as much; the assertion checks this to 1e-6.
        Map<String, Object> rates = performance("m11");
        assertTrue(((Number) rates.get("inOctetsRate")).doubleValue() > 0);
        // errors, discards and unknown protocols grew by 300, 600 and 900 over the same interval
        assertEquals(6 * ((Number) rates.get("inErrorsRate")).doubleValue(),
                ((Number) rates.get("inErrorTotalRate")).doubleValue(), 1e-6);
    }

    @Test
    void collectionErrorsWriteOnlyTheStatusOrNothing() throws Exception {
        // An id that was never stored leaves nothing behind: no device record is created.
        collectConfiguration("unknown");
        assertNull(storedDevice("unknown"));

        // Credential "private" does not get an answer, so the run fails with STATUS_ERROR.
        putDevice(String.format(REMOTE, "m12", "00:06:3d:01:01:01", "private"));
        collectConfiguration("m12");
        // The stored data is exactly the fields put plus snmpStatus, so a failed run adds nothing
        // else.
        assertEquals(Map.of("isSnmpDevice", true, "model", "Mercury900", "role", "Remote", "ipAddress", "127.0.1.1",
                "macAddress", "00:06:3d:01:01:01", "snmpCredential", "private", "snmpVersion", "V2c", "snmpPort", 161,
                "snmpStatus", "STATUS_ERROR"), storedDevice("m12").getData());

        // The recording answers with a MAC that differs from this stored one.
        putDevice(String.format(REMOTE, "m13", "00:06:3d:99:99:99", "public"));
        collectConfiguration("m13");
        assertEquals(SnmpStatus.STATUS_MAC_DOES_NOT_MATCH.name(), storedDevice("m13").getDataAsString(CoreDeviceData.SNMP_STATUS));
        // After a MAC mismatch no interfaces are stored, only the status.
        assertNull(storedDevice("m13").getData(CoreDeviceData.NETWORK_INTERFACES));

        // The Store is shared across tests, so the collector definition is saved first and
        // restored in finally.
        Object collectors = Store.get("collectors", "pnConfiguration", Object.class);
        Store.remove("collectors", "pnConfiguration");
        try {
            putDevice(String.format(REMOTE, "m14", "00:06:3d:01:01:01", "public"));
            collectConfiguration("m14");
            // Without the pnConfiguration collector, the run writes not even a status.
            assertNull(storedDevice("m14").getData(CoreDeviceData.SNMP_STATUS));
        } finally {
            Store.put("collectors", "pnConfiguration", collectors);
        }
    }
}
