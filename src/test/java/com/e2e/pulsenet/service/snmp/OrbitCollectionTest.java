/*
 * Drives Orbit collections through the service's message entry points rather than direct calls. A
 * request holding a device id list is sent to "snmpService", and the test waits with await until
 * the result shows in the store. The access point test then sends a devices UPDATE on "topic:db"
 * and waits until SnmpDeviceService's copy has the new role before asking for performance. The
 * order is therefore configuration, event, wait, then performance. Stored neighbours, a twin
 * sharing the chassis serial and a remote, let one configuration run set the sibling, parent and
 * gateway links.
 */
package com.e2e.pulsenet.service.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.stingray.core.data.model.collection.SnmpConfigCollectionRequest;
import com.e2e.stingray.core.data.model.collection.SnmpPerfCollectionRequest;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.service.SnmpDeviceService;
import com.e2e.stingray.standin.Json;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Orbit configuration and performance collections through the running service, answered from the
 * recordings of an MCR access point with an LN radio (127.0.3.1) and of its LN remote (127.0.3.2).
 */
class OrbitCollectionTest extends ServiceTest {

    @Test
    void accessPointConfigurationAndPerformance() throws Exception {
        // The remote is stored before the access point's run so that its gateway and parent can be
        // set.
        putDevice(orbit("orbit-remote", "127.0.3.2", "\"macAddress\":\"00:06:3d:03:00:02\""));
        // The other unit of the redundant pair; the remote's gateway is its radio.
        putDevice(orbit("orbit-twin", "127.0.3.3", "\"chassisSerialNumber\":\"CH3001\","
                + "\"networkInterfaces\":[{\"id\":\"5\",\"data\":{\"macAddress\":\"00:06:3d:03:ab:35\"}}]"));
        // Collected before, so the access point itself has the chassis serial too.
        putDevice(orbit("orbit-ap", "127.0.3.1", "\"macAddress\":\"00:06:3d:03:00:12\",\"chassisSerialNumber\":\"CH3001\""));

        // The request names only the access point; the remote and twin are changed as a side
        // effect.
        send("snmpService", request(SnmpConfigCollectionRequest.class, "orbit-ap"));
        // A non-null role is taken as the sign that the configuration run has stored its result.
        await("the configuration", () -> storedDevice("orbit-ap").getDataAsString(CoreDeviceData.ROLE) != null);

        Device ap = storedDevice("orbit-ap");
        assertEquals("Orbit MCR-4G with LN9", ap.getDataAsString(CoreDeviceData.MODEL_NUMBER));
        assertEquals("AccessPoint", ap.getDataAsString(CoreDeviceData.ROLE));
        // Keyed by description; the value is the interface type, plus the MDS type after a space
        // when one is present.
        Map<String, String> kinds = new TreeMap<>();
        for (NetworkInterface ni : ap.<NetworkInterface>getDataAsList(CoreDeviceData.NETWORK_INTERFACES)) {
            kinds.put(ni.getDataAsString(CoreDeviceData.DESCRIPTION), ni.getDataAsString(CoreDeviceData.IF_TYPE)
                    + (ni.getData(MdsData.MDS_IF_TYPE) == null ? "" : " " + ni.getDataAsString(MdsData.MDS_IF_TYPE)));
        }
        // LnRadio is the only interface with an MDS type: OTHER with LN, shown as "OTHER LN".
        assertEquals(Map.of("ETH1", "ETHERNET", "Cell", "CELLULAR", "Wi-Fi", "WIRELESS", "LnRadio", "OTHER LN"), kinds);
        // Serial ports are a list of maps, each with an "id" and a nested "data" map.
        List<Map<String, Object>> ports = ap.getDataAsList(MdsData.SERIAL_PORTS);
        assertEquals(List.of("COM1", "COM2"), ports.stream().map(p -> p.get("id")).collect(Collectors.toList()));
        // COM1's "enabled" flag sits inside its nested data map.
        assertEquals(true, ((Map<?, ?>) ports.get(0).get("data")).get("enabled"));
        // The twin becomes the sibling because both carry chassis serial CH3001.
        assertEquals("orbit-twin", ap.getDataAsString(CoreDeviceData.SIBLING));
        Device remote = storedDevice("orbit-remote");
        // The gateway MAC is the MAC stored on the twin's interface 5.
        assertEquals("00:06:3d:03:ab:35", remote.getDataAsString(MdsData.GATEWAY_MAC_ADDRESS));
        // The remote's parent is the twin, the owner of that gateway MAC, not the polled access
        // point.
        assertEquals("orbit-twin", remote.getDataAsString(CoreDeviceData.PARENT));

        // The platform tells the service of the change, so the next poll takes it for an access point.
        send("topic:db", dbEvent("devices", "orbit-ap", "UPDATE", "ui"));
        // The role now in the store only reaches SnmpDeviceService through this event.
        await("the role in the authorized devices", () -> "AccessPoint".equals(
                bean(SnmpDeviceService.class).getDevice("orbit-ap").getDataAsString(CoreDeviceData.ROLE)));
        send("snmpService", request(SnmpPerfCollectionRequest.class, "orbit-ap"));
        // Waits for the LN alarms, which only the performance run writes onto the LnRadio
        // interface.
        await("the performance", () -> lnRadio(storedDevice("orbit-ap")).getData(MdsData.LN_ALARMS) != null);

        NetworkInterface lnRadio = lnRadio(storedDevice("orbit-ap"));
        // Alarms are stored as a list of names, in the order reported.
        assertEquals(List.of("TEMPERATURE_HIGH", "RSSI_LOW"), lnRadio.getData(MdsData.LN_ALARMS));
        // The link status is written on the LnRadio interface itself.
        assertEquals("CONNECTED", lnRadio.getDataAsString(MdsData.LN_LINK_STATUS));
        assertEquals("ACCESSPOINT", lnRadio.getDataAsString(MdsData.LN_DEVICE_MODE), "kept from the configuration");
    }

    @Test
    void remoteModeRadioMakesTheOrbitARemote() throws Exception {
        // The same remote recording as in the other test, this time collected on its own.
        putDevice(orbit("orbit-remote", "127.0.3.2", "\"macAddress\":\"00:06:3d:03:00:02\""));

        // This run targets the remote, not the access point.
        send("snmpService", request(SnmpConfigCollectionRequest.class, "orbit-remote"));
        await("the configuration", () -> storedDevice("orbit-remote").getDataAsString(CoreDeviceData.ROLE) != null);

        // The radio's remote mode decides the role, with no role stored beforehand.
        assertEquals("Remote", storedDevice("orbit-remote").getDataAsString(CoreDeviceData.ROLE));
    }

    /**
     * `more` is a raw JSON fragment spliced after snmpPort, so it must be complete members with no
     * leading or trailing comma.
     */
    private static String orbit(String id, String ip, String more) {
        return "{\"id\":\"" + id + "\",\"data\":{\"isSnmpDevice\":true,\"model\":\"Orbit\",\"ipAddress\":\"" + ip + "\","
                + "\"snmpCredential\":\"public\",\"snmpVersion\":\"V2c\",\"snmpPort\":161," + more + "}}";
    }

    /**
     * Deserializes {"deviceIds":[id]} into the given request class.
     */
    private static Serializable request(Class<? extends Serializable> type, String deviceId) throws Exception {
        return Json.MAPPER.readValue("{\"deviceIds\":[\"" + deviceId + "\"]}", type);
    }

    /**
     * orElseThrow throws NoSuchElementException when no interface is described "LnRadio", failing
     * the test at once.
     */
    private static NetworkInterface lnRadio(Device device) {
        return device.<NetworkInterface>getDataAsList(CoreDeviceData.NETWORK_INTERFACES).stream()
                .filter(i -> "LnRadio".equals(i.getDataAsString(CoreDeviceData.DESCRIPTION))).findFirst().orElseThrow();
    }
}
