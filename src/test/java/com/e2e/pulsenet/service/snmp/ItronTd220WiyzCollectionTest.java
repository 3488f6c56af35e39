/*
 * Checks configuration and performance collection for four families. Each test seeds a device with
 * authorize and asserts on the Device returned by collectConfiguration or collectPerformance.
 * Every device is stored with serial "unknown" and a plain model name, so collected serials,
 * models and roles show values taken from the device's answers. The TD220X test appends counter
 * lines to the recording between two performance polls: the first poll has no rate, and the
 * second, after the counters rise, has a positive one. interfaces projects one key of every stored
 * interface into a list, in stored order.
 */
package com.e2e.pulsenet.service.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.pulsenet.common.model.types.MdsSecurityInfo;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.device.DeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.standin.Json;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Configuration and performance collections of the Itron, TD220X, TD220MAX and WiYZ families,
 * each from its recording in src/test/resources/recordings.
 */
class ItronTd220WiyzCollectionTest extends ServiceTest {

    @Test
    void itronReadsInterfacesByIndexAndSensorsByNumericOid() throws Exception {
        // The device is authorized as a Remote, yet the collection reports CollectionPoint, so the
        // role comes from the answers.
        authorize("itron-1", "Itron", "Remote", "127.0.9.1", "00:07:81:09:00:01");

        Device config = collectConfiguration("itron-1");
        assertEquals("CollectionPoint", config.getDataAsString(CoreDeviceData.ROLE));
        assertEquals("itron-cp-1", config.getDataAsString(CoreDeviceData.NAME));
        // Itron interface descriptions are their index numbers, "1" and "2", not names.
        assertEquals(List.of("1", "2"), interfaces(config, CoreDeviceData.DESCRIPTION));
        // The second interface's MAC is a single space, and it is kept as read rather than trimmed
        // or dropped.
        assertEquals(List.of("00:07:81:09:00:01", " "), interfaces(config, CoreDeviceData.MAC_ADDRESS));
        // Neither interface gets a specific type; both are OTHER.
        assertEquals(List.of("OTHER", "OTHER"), interfaces(config, CoreDeviceData.IF_TYPE));

        Device perf = collectPerformance("itron-1");
        assertEquals(3600, perf.getDataAsInteger(CoreDeviceData.UPTIME));
        assertEquals(47.0, perf.getDataAsNumber(CoreDeviceData.TEMPERATURE));
        // The current reading is an MDS key, read by numeric OID as the test name says.
        assertEquals(350.0, perf.getDataAsNumber(MdsData.CORE1DOT2_CURRENT));

        // A device answering with another MAC than the one authorized gets no interfaces.
        authorize("itron-2", "Itron", "Remote", "127.0.9.1", "00:07:81:09:00:99");
        // This device shares the address of itron-1, so the same recording answers, and only the
        // authorized MAC differs.
        Device other = collectConfiguration("itron-2");
        assertEquals("STATUS_MAC_DOES_NOT_MATCH", other.getDataAsString(CoreDeviceData.SNMP_STATUS));
        // On a MAC mismatch the status is written but the interface list is not.
        assertNull(other.getData(CoreDeviceData.NETWORK_INTERFACES));
    }

    @Test
    void td220xAndTd220maxReadFrequenciesSlotsAndTargets() throws Exception {
        // The serial stored is "unknown", so the TDX0001 asserted below comes from the device.
        authorize("td220x-1", "TD220X", "AccessPoint", "127.0.9.2", "00:06:3d:09:00:02");

        Device x = collectConfiguration("td220x-1");
        assertEquals("AccessPoint", x.getDataAsString(CoreDeviceData.ROLE));
        assertEquals("TD220X", x.getDataAsString(CoreDeviceData.MODEL_NUMBER));
        assertEquals("TDX0001", x.getDataAsString(CoreDeviceData.SERIAL_NUMBER));
        // Transmit and receive frequencies are stored as integers, here 1,000,000 apart (221125000
        // − 220125000).
        assertEquals(220125000, x.getDataAsInteger(CoreDeviceData.TX_FREQ));
        assertEquals(221125000, x.getDataAsInteger(CoreDeviceData.RX_FREQ));
        // Transmit slots are stored as a name like SLOT_2.
        assertEquals("SLOT_2", x.getDataAsString(MdsData.TX_SLOTS));
        // Both targets are stored as one "address:port" string.
        assertEquals("127.0.9.20:5000", x.getDataAsString(MdsData.STFP_TRANSMIT_TARGET));
        assertEquals("127.0.9.21:514", x.getDataAsString(MdsData.STFP_LOG_SERVER_TARGET));
        assertEquals("GPS", x.getDataAsString(MdsData.TIMING_SOURCE));
        assertEquals("ENABLED", x.getDataAsString(MdsData.SEND_OTA_BEACON));
        // The three interface types come in stored order: OTHER, ETHERNET, WIRELESS.
        assertEquals(List.of("OTHER", "ETHERNET", "WIRELESS"), interfaces(x, CoreDeviceData.IF_TYPE));

        x = collectPerformance("td220x-1");
        assertEquals(7200, x.getDataAsInteger(CoreDeviceData.UPTIME));
        assertEquals(-85, x.getDataAsInteger(CoreDeviceData.RSSI));
        // The first poll has no earlier counter to compare with, so no packet rate is written.
        assertNull(x.getData(MdsData.ETH_PKTS_RX_RATE));
        // The counters have risen by the next poll.
        Files.write(recording("127.0.9.2").toPath(), List.of(
                "MDS-TD220X-COMMON-MIB::td220xEthPktsRx.0 = Counter32: 3000",
                "IF-MIB::ifInOctets.2 = Counter32: 9000"), StandardOpenOption.APPEND);
        // This second poll sees the appended, higher counters, so a rate can now be derived.
        x = collectPerformance("td220x-1");
        assertTrue(x.getDataAsNumber(MdsData.ETH_PKTS_RX_RATE).doubleValue() > 0);
        // Received bytes are also positive after the second poll.
        assertTrue(x.getDataAsNumber(CoreDeviceData.RX_BYTES).doubleValue() > 0);

        // The TD220MAX is stored as a Remote, and the role is still Remote after both of its runs.
        authorize("td220max-1", "TD220MAX", "Remote", "127.0.9.3", "00:06:3d:09:00:03");

        Device max = collectConfiguration("td220max-1");
        assertEquals("Remote", max.getDataAsString(CoreDeviceData.ROLE));
        // The collected model number "TD220MAX-R" differs from the stored model "TD220MAX".
        assertEquals("TD220MAX-R", max.getDataAsString(CoreDeviceData.MODEL_NUMBER));
        // This unit's frequencies are also 1,000,000 apart (223500000 − 222500000).
        assertEquals(222500000, max.getDataAsInteger(CoreDeviceData.TX_FREQ));
        assertEquals(223500000, max.getDataAsInteger(CoreDeviceData.RX_FREQ));
        assertEquals("SLOT_4", max.getDataAsString(MdsData.TX_SLOTS));
        assertEquals("127.0.9.22:5001", max.getDataAsString(MdsData.STFP_TRANSMIT_TARGET));
        // A TD220MAX remote reports a single Ethernet interface.
        assertEquals(List.of("ETHERNET"), interfaces(max, CoreDeviceData.IF_TYPE));

        max = collectPerformance("td220max-1");
        assertEquals("Remote", max.getDataAsString(CoreDeviceData.ROLE));
        // The raw map has an "rssi" key while the typed read returns null, and both are pinned for
        // this Remote.
        assertTrue(max.getData().containsKey("rssi"));
        assertNull(max.getData(CoreDeviceData.RSSI));
    }

    @Test
    void wiyzReadsSecurityAndAuthorizationFlags() throws Exception {
        authorize("wiyz-1", "WiYZGateway", "AccessPoint", "127.0.9.4", "00:06:3d:09:00:04");

        Device config = collectConfiguration("wiyz-1");
        assertEquals("WiYZ gateway 1", config.getDataAsString(CoreDeviceData.NAME));
        assertEquals("WiYZ", config.getDataAsString(CoreDeviceData.MODEL_NUMBER));
        // The security info is stored as a plain map, so Json.convert turns it into
        // MdsSecurityInfo before its typed flags are read.
        MdsSecurityInfo security = Json.convert(config.getData(MdsData.SECURITY_INFO), MdsSecurityInfo.class);
        assertFalse(security.getDataAsBoolean(CoreDeviceData.TELNET_ACCESS));
        assertTrue(security.getDataAsBoolean(CoreDeviceData.SSH_ACCESS));
        // The HTTP mode is kept with the other security flags rather than as a top-level device
        // key.
        assertEquals("HTTPS", security.getDataAsString(MdsData.MDS_HTTP_MODE));
        assertEquals("DATA", config.getDataAsString(MdsData.WIYZ_COM2_MODE));
        assertTrue(config.getDataAsBoolean(MdsData.COM2_ENABLED));
        // The bridge interface br0 comes after eth0 and, below, is typed OTHER.
        assertEquals(List.of("eth0", "br0"), interfaces(config, CoreDeviceData.DESCRIPTION));
        assertEquals(List.of("ETHERNET", "OTHER"), interfaces(config, CoreDeviceData.IF_TYPE));

        Device perf = collectPerformance("wiyz-1");
        // Uptime of 1 is what the recording answers, stored as is.
        assertEquals(1, perf.getDataAsInteger(CoreDeviceData.UPTIME));
        // One authorization flag per link type: mesh and Ethernet on, Wi-Fi and cellular off.
        assertTrue(perf.getDataAsBoolean(MdsData.MESH_AUTHORIZED));
        assertFalse(perf.getDataAsBoolean(MdsData.WIFI_AUTHORIZED));
        assertTrue(perf.getDataAsBoolean(MdsData.ENET_AUTHORIZED));
        assertFalse(perf.getDataAsBoolean(MdsData.CELL_AUTHORIZED));
        assertEquals("ENABLED", perf.getDataAsString(MdsData.ETHERNET_PORT_STATUS));
    }

    /**
     * Stores a device with serial "unknown" by concatenated JSON, so the arguments must hold no
     * quotes. The credential is always "public", SNMP v2c, port 161.
     */
    private static void authorize(String id, String model, String role, String address, String mac) throws Exception {
        putDevice("{\"id\":\"" + id + "\",\"data\":{\"isSnmpDevice\":true,\"model\":\"" + model + "\",\"role\":\"" + role
                + "\",\"ipAddress\":\"" + address + "\",\"macAddress\":\"" + mac + "\",\"serialNumber\":\"unknown\","
                + "\"snmpCredential\":\"public\",\"snmpVersion\":\"V2c\",\"snmpPort\":161}}");
    }

    /**
     * Returns one value per stored interface, in stored order, for comparison with List.of.
     */
    private static List<String> interfaces(Device device, DeviceData key) {
        List<NetworkInterface> interfaces = device.getDataAsList(CoreDeviceData.NETWORK_INTERFACES);
        return interfaces.stream().map(i -> i.getDataAsString(key)).collect(Collectors.toList());
    }
}
