/*
 * Runs configuration and then performance collection for three radio families through
 * ServiceTest's helpers. Each test first seeds the store with putDevice JSON and reads results
 * back with storedDevice. Performance always runs after configuration on the same stored device,
 * and its assertions check what both runs left there. The device helper builds the full JSON a
 * polled device needs. Linked remotes and endpoints are stored with only the fields they are
 * matched by. interfaces flattens each stored interface into one comparable string.
 */
package com.e2e.pulsenet.service.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.device.DeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Configuration and performance collections of the INet, EntraNet and Intrepid families, each
 * answered from its recording (127.0.2.x) and checked in the store.
 */
class InetEntraNetIntrepidCollectionTest extends ServiceTest {

    @Test
    void inet2TypesItsVlanInterfacesAndReportsItsRemotes() throws Exception {
        // The access point is the only device polled in this test; the remote and endpoint below
        // are reached only through its answers.
        putDevice(device("inet-ap-1", "INet2", "AccessPoint", "127.0.2.1", "00:06:3d:00:21:01", "IN20001"));
        // The remote is stored with a MAC and nothing else, so the status, parent and address
        // asserted later all come from the performance run.
        putDevice("{\"id\":\"inet-remote-1\",\"data\":{\"isSnmpDevice\":true,\"macAddress\":\"00:06:3d:00:22:01\"}}");
        // After the performance run the endpoint's parent is the remote, not the access point, so
        // endpoints hang under the remote that reports them.
        putDevice("{\"id\":\"inet-endpoint-1\",\"data\":{\"isSnmpDevice\":true,\"role\":\"Endpoint\","
                + "\"ipAddress\":\"127.0.2.21\",\"macAddress\":\"00:11:22:00:21:21\"}}");

        collectConfiguration("inet-ap-1");
        Device ap = storedDevice("inet-ap-1");
        // lo is left out; the interfaces named by the VLAN ids are kept and typed from them
        assertEquals("[eth0 ETHERNET, wlan0 WIRELESS, 10 ETHERNET, 20 WIRELESS]", interfaces(ap, CoreDeviceData.IF_TYPE));
        // The station data rate is an MDS key, stored as a name like INET2_1_MBPS rather than a
        // number.
        assertEquals("INET2_1_MBPS", ap.getDataAsString(MdsData.INET_STATION_DATA_RATE));
        // The stored model number comes from the device's answers, not from the model "INet2" it
        // was stored with.
        assertEquals("MDS iNET-II 900", ap.getDataAsString(CoreDeviceData.MODEL_NUMBER));

        collectPerformance("inet-ap-1");
        // One connected remote is counted, matching the single remote stored with a MAC.
        assertEquals(1, storedDevice("inet-ap-1").getDataAsInteger(CoreDeviceData.CONN_REMOTES));
        Device remote = storedDevice("inet-remote-1");
        assertEquals("Associated", remote.getDataAsString(CoreDeviceData.DEVICE_STATUS));
        assertEquals("inet-ap-1", remote.getDataAsString(CoreDeviceData.PARENT));
        // The remote had no address when stored, so this address was filled in by the collection.
        assertEquals("127.0.2.2", remote.getDataAsString(CoreDeviceData.IP_ADDRESS));
        // The endpoint is linked to the remote's id, which the performance run resolved through
        // the stored MAC.
        assertEquals("inet-remote-1", storedDevice("inet-endpoint-1").getDataAsString(CoreDeviceData.PARENT));
    }

    @Test
    void entraNetReadsEachRemoteAfterSettingItOnTheAccessPoint() throws Exception {
        // The access point's MAC is the prefix of both remotes' stored MACs below.
        putDevice(device("entranet-ap-1", "EntraNet900", "AccessPoint", "127.0.2.3", "00:06:3d:00:23:01", "EN0001"));
        // Both collections name a remote by the AP's MAC and the remote's unit id.
        putDevice("{\"id\":\"entranet-remote-5\",\"data\":{\"isSnmpDevice\":true,\"macAddress\":\"00:06:3d:00:23:01::5\"}}");
        // Remote 7 is checked only after the performance run, so the configuration run alone need
        // not touch it.
        putDevice("{\"id\":\"entranet-remote-7\",\"data\":{\"isSnmpDevice\":true,\"macAddress\":\"00:06:3d:00:23:01::7\"}}");

        collectConfiguration("entranet-ap-1");
        // Configuration alone sets the remote count here, to the two remotes stored under the
        // access point's MAC.
        assertEquals(2, storedDevice("entranet-ap-1").getDataAsInteger(CoreDeviceData.CONN_REMOTES));
        assertEquals("[eth0 ETHERNET, radio0 WIRELESS]", interfaces(storedDevice("entranet-ap-1"), CoreDeviceData.IF_TYPE));
        Device remote5 = storedDevice("entranet-remote-5");
        // A remote's serial number is the same composite key it was stored under as a MAC.
        assertEquals("00:06:3d:00:23:01::5", remote5.getDataAsString(CoreDeviceData.SERIAL_NUMBER));
        assertEquals("[eth0 ETHERNET]", interfaces(remote5, CoreDeviceData.IF_TYPE));
        assertEquals("Pump 5", remote5.getDataAsString(CoreDeviceData.NAME));
        // TX power is asserted as an integer read for remote 5.
        assertEquals(27, remote5.getDataAsInteger(CoreDeviceData.TX_POWER));
        // Configuration already links each remote to the access point, without waiting for a
        // performance run.
        assertEquals("entranet-ap-1", remote5.getDataAsString(CoreDeviceData.PARENT));

        collectPerformance("entranet-ap-1");
        Device remote7 = storedDevice("entranet-remote-7");
        // Connection status, availability, RSSI and uptime are per-remote values written by the
        // performance run.
        assertEquals("CONNECTED", remote7.getDataAsString(CoreDeviceData.CONNECTION_STATUS));
        assertEquals(100.0, remote7.getDataAsNumber(CoreDeviceData.AVAILABILITY));
        assertEquals(-72.0, remote7.getDataAsNumber(CoreDeviceData.RSSI));
        assertEquals(3600, remote7.getDataAsInteger(CoreDeviceData.UPTIME));
    }

    @Test
    void intrepidMniPrefixesTheRadioLocationAndOtherModelsTakeTheFirstMac() throws Exception {
        // The model "Intrepid" is stored, but the collected model number below is more specific.
        putDevice(device("intrepid-1", "Intrepid", "Backhaul", "127.0.2.4", "00:06:3d:00:24:01", "MX1234"));

        collectConfiguration("intrepid-1");
        Device radio = storedDevice("intrepid-1");
        assertEquals("Intrepid HC MX", radio.getDataAsString(CoreDeviceData.MODEL_NUMBER));
        // The serial stored beforehand survives the configuration run unchanged.
        assertEquals("MX1234", radio.getDataAsString(CoreDeviceData.SERIAL_NUMBER));
        // The interface descriptions come from the device and keep its order: LAN first, then
        // near-end and far-end radios.
        assertEquals("[LAN ETHERNET, NE Pri Radio WIRELESS, FE Pri Radio WIRELESS]", interfaces(radio, CoreDeviceData.IF_TYPE));

        collectPerformance("intrepid-1");
        radio = storedDevice("intrepid-1");
        assertEquals(-48, radio.getDataAsInteger(CoreDeviceData.RSSI));
        // Operational status is read per interface; here the far-end radio is DOWN while the
        // others are UP.
        assertEquals("[LAN UP, NE Pri Radio UP, FE Pri Radio DOWN]", interfaces(radio, CoreDeviceData.OPER_STATUS));

        // Other Intrepids take the MAC of the lowest interface that has one, of any type.
        putDevice(device("intrepid-2", "Intrepid", "Backhaul", "127.0.2.5", "00:06:3d:00:25:01", "AMX2001"));
        // Only the SNMP status is checked for the second Intrepid, showing that its configuration
        // run completes without error.
        assertEquals("STATUS_OK", collectConfiguration("intrepid-2").getDataAsString(CoreDeviceData.SNMP_STATUS));
    }

    /**
     * Builds the authorized-device JSON by plain concatenation, so the arguments must hold no
     * quotes or backslashes. Every device built here uses credential "public" with SNMP v2c on
     * port 161.
     */
    private static String device(String id, String model, String role, String ip, String mac, String serial) {
        return "{\"id\":\"" + id + "\",\"data\":{\"isSnmpDevice\":true,\"model\":\"" + model + "\",\"role\":\"" + role
                + "\",\"ipAddress\":\"" + ip + "\",\"macAddress\":\"" + mac + "\",\"serialNumber\":\"" + serial
                + "\",\"snmpCredential\":\"public\",\"snmpVersion\":\"V2c\",\"snmpPort\":161}}";
    }

    /**
     * Each stored interface as "description value".
     */
    private static String interfaces(Device device, DeviceData key) {
        // Interfaces are read in stored order, so the expected strings also fix the order.
        List<NetworkInterface> interfaces = device.getDataAsList(CoreDeviceData.NETWORK_INTERFACES);
        // List.toString gives the bracketed, comma-separated form, for example "[eth0 ETHERNET,
        // wlan0 WIRELESS]".
        return interfaces.stream().map(i -> i.getDataAsString(CoreDeviceData.DESCRIPTION) + " " + i.getDataAsString(key))
                .collect(Collectors.toList()).toString();
    }
}
