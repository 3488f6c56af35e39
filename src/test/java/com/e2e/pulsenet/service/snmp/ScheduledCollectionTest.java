/*
 * Runs the scheduler's jobs directly on the DefaultSnmpDeviceCollectionService bean. Collectors
 * are parsed from JSON, and device lists come from SnmpDeviceService, in the order named. The
 * tests cover device configuration, access-point collection with backup failover,
 * endpoint-to-remote parent links, and availability through a proxy. Parent links are checked both
 * through a job run and through EndpointTopology called directly. EndpointTopology keeps
 * per-endpoint state between calls, so the sequence of connectEndpointToRemote calls in that test
 * is itself part of what is checked.
 */
package com.e2e.pulsenet.service.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.e2e.pulsenet.service.snmp.endpoints.EndpointTopology;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.snmp.collectors.SnmpCollector;
import com.e2e.stingray.snmp.model.EndpointEntry;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.service.DefaultSnmpDeviceCollectionService;
import com.e2e.stingray.snmp.service.SnmpDeviceService;
import com.e2e.stingray.standin.Json;
import com.e2e.stingray.standin.Store;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The collection jobs the scheduler runs, called as it calls them: through the platform's
 * DefaultSnmpDeviceCollectionService, which the project specializes.
 */
class ScheduledCollectionTest extends ServiceTest {

    /**
     * A fragment of JSON members without braces, spliced into each Mercury device's data.
     */
    private static final String MERCURY = "\"isSnmpDevice\":true,\"model\":\"Mercury900\",\"snmpCredential\":\"public\","
            + "\"snmpVersion\":\"V2c\",\"snmpPort\":161";
    /**
     * Parsed once and shared by the access-point tests; its collection id is pnPerformance and its
     * kind accessPoint.
     */
    private static final SnmpCollector AP_COLLECTOR =
            collector("{\"name\":\"aps\",\"collectionId\":\"pnPerformance\",\"kind\":\"accessPoint\"}");

    @Test
    void deviceCollectorStoresTheCollectedDevice() throws Exception {
        // This remote's address has a recording, so it is the device expected to be collected.
        putDevice("{\"id\":\"sched-remote\",\"data\":{" + MERCURY + ",\"role\":\"Remote\","
                + "\"ipAddress\":\"127.0.4.1\",\"macAddress\":\"00:06:3d:04:00:01\"}}");

        // The same radio stored without an address is left out, not polled on the loopback address.
        Files.copy(recording("127.0.4.1").toPath(), recording("127.0.0.1").toPath());
        // With the copied recording, a poll of the loopback address would answer and store a name;
        // the null name asserted below shows this device was skipped. Files.copy throws if that
        // target recording already exists.
        putDevice("{\"id\":\"sched-no-address\",\"data\":{" + MERCURY + ",\"role\":\"Remote\",\"macAddress\":\"00:06:3d:04:00:01\"}}");

        // A configuration collector of kind device; the second argument is passed as null.
        jobs().runDeviceCollection(collector("{\"name\":\"devices\",\"collectionId\":\"pnConfiguration\",\"kind\":\"device\"}"),
                null, authorized("sched-remote", "sched-no-address"));

        Device stored = storedDevice("sched-remote");
        assertEquals("Scheduled remote", stored.getDataAsString(CoreDeviceData.NAME));
        assertEquals("3.2.1", stored.getDataAsString(CoreDeviceData.FIRMWARE_VERSION));
        // A successful run also stamps the configuration poll time.
        assertNotNull(stored.getData(CoreDeviceData.LAST_CONFIG_POLL_TIME));
        assertNull(storedDevice("sched-no-address").getData(CoreDeviceData.NAME));
    }

    @Test
    void accessPointCollectorFailsOverTwoAccessPointsInOneRunAndStoresTheirConfiguration() throws Exception {
        // The primary 127.0.4.10 has no recording; its backup 127.0.4.11 answers.
        putDevice("{\"id\":\"sched-ap-backup\",\"data\":{\"isSnmpDevice\":true,\"isActive\":false,"
                + "\"ipAddress\":\"127.0.4.11\",\"macAddress\":\"00:06:3d:04:00:11\"}}");
        // The primary has a backup whose isActive is false.
        putDevice("{\"id\":\"sched-ap\",\"data\":{" + MERCURY + ",\"role\":\"AccessPoint\",\"ipAddress\":\"127.0.4.10\","
                + "\"macAddress\":\"00:06:3d:04:00:10\",\"backupDevice\":\"sched-ap-backup\"}}");
        // The active backup 127.0.4.15 has no recording; the access point's own address 127.0.4.14 answers.
        putDevice("{\"id\":\"sched-active-backup\",\"data\":{\"isSnmpDevice\":true,\"isActive\":true,"
                + "\"ipAddress\":\"127.0.4.15\",\"macAddress\":\"00:06:3d:04:00:15\"}}");
        // This backup is marked active, yet the access point's own address is the one that
        // answers.
        putDevice("{\"id\":\"sched-ap-2\",\"data\":{" + MERCURY + ",\"role\":\"AccessPoint\",\"ipAddress\":\"127.0.4.14\","
                + "\"macAddress\":\"00:06:3d:04:00:14\",\"backupDevice\":\"sched-active-backup\"}}");

        // The primary 127.0.4.16 has no recording, and its backup no address to try.
        putDevice("{\"id\":\"sched-addressless-backup\",\"data\":{\"isSnmpDevice\":true,\"isActive\":false}}");
        // The backup holds no ipAddress, so the job has nowhere to fail over to.
        putDevice("{\"id\":\"sched-ap-3\",\"data\":{" + MERCURY + ",\"role\":\"AccessPoint\",\"ipAddress\":\"127.0.4.16\","
                + "\"macAddress\":\"00:06:3d:04:00:16\",\"backupDevice\":\"sched-addressless-backup\"}}");

        // All three access points go through one run, in the order named.
        jobs().runAPCollection(AP_COLLECTOR, null, authorized("sched-ap", "sched-ap-2", "sched-ap-3"));

        Device ap = storedDevice("sched-ap");
        assertEquals("STATUS_OK", ap.getDataAsString(CoreDeviceData.SNMP_STATUS));
        // The device status is written as "operational" alongside STATUS_OK.
        assertEquals("operational", ap.getDataAsString(CoreDeviceData.DEVICE_STATUS));
        // the configuration collected from the backup after the failover; the stored address stays
        assertEquals("3.2.2", ap.getDataAsString(CoreDeviceData.FIRMWARE_VERSION));
        assertEquals("127.0.4.10", ap.getDataAsString(CoreDeviceData.IP_ADDRESS));
        Device ap2 = storedDevice("sched-ap-2");
        assertEquals("STATUS_OK", ap2.getDataAsString(CoreDeviceData.SNMP_STATUS));
        // Firmware 3.2.4 comes from the access point's own address, not from its active backup.
        assertEquals("3.2.4", ap2.getDataAsString(CoreDeviceData.FIRMWARE_VERSION));
        // With neither the primary nor the backup answering, only an error status is stored.
        assertEquals("STATUS_ERROR", storedDevice("sched-ap-3").getDataAsString(CoreDeviceData.SNMP_STATUS));
    }

    @Test
    void accessPointCollectorSetsTheParentOfAnEndpointToItsRemoteWithTheSmallerTable() throws Exception {
        // The remote is stored with a role and address but no parent; the job sets it.
        putDevice("{\"id\":\"sched-link-remote\",\"data\":{\"isSnmpDevice\":true,\"role\":\"Remote\","
                + "\"ipAddress\":\"127.0.4.20\",\"macAddress\":\"00:06:3d:04:00:20\"}}");
        putDevice("{\"id\":\"sched-endpoint\",\"data\":{\"isSnmpDevice\":true,\"role\":\"Endpoint\","
                + "\"ipAddress\":\"127.0.4.21\",\"macAddress\":\"00:11:22:04:00:21\"}}");
        putDevice("{\"id\":\"sched-linked-ap\",\"data\":{" + MERCURY + ",\"role\":\"AccessPoint\","
                + "\"ipAddress\":\"127.0.4.12\",\"macAddress\":\"00:06:3d:04:00:12\"}}");

        // One access-point run links both levels: remote to access point, endpoint to remote.
        jobs().runAPCollection(AP_COLLECTOR, null, authorized("sched-linked-ap"));

        assertEquals("sched-linked-ap", storedDevice("sched-link-remote").getDataAsString(CoreDeviceData.PARENT));
        assertEquals("sched-link-remote", storedDevice("sched-endpoint").getDataAsString(CoreDeviceData.PARENT));

        // Another access point reports the endpoint through its remote, in a larger endpoint table.
        putDevice("{\"id\":\"sched-link-remote-2\",\"data\":{\"isSnmpDevice\":true,\"role\":\"Remote\","
                + "\"ipAddress\":\"127.0.4.22\",\"macAddress\":\"00:06:3d:04:00:22\"}}");
        // A second access point, whose answers report the same endpoint through another remote.
        putDevice("{\"id\":\"sched-linked-ap-2\",\"data\":{" + MERCURY + ",\"role\":\"AccessPoint\","
                + "\"ipAddress\":\"127.0.4.13\",\"macAddress\":\"00:06:3d:04:00:13\"}}");
        jobs().runAPCollection(AP_COLLECTOR, null, authorized("sched-linked-ap-2"));

        assertEquals("sched-linked-ap-2", storedDevice("sched-link-remote-2").getDataAsString(CoreDeviceData.PARENT));
        // The endpoint keeps its first remote, whose table was smaller, even though this run also
        // reported it.
        assertEquals("sched-link-remote", storedDevice("sched-endpoint").getDataAsString(CoreDeviceData.PARENT));
    }

    @Test
    void endpointTopologyKeepsTheRemoteWithTheSmallestTableAndDropsStaleLinks() throws Exception {
        putDevice("{\"id\":\"topo-endpoint\",\"data\":{\"isSnmpDevice\":true,\"role\":\"Endpoint\","
                + "\"ipAddress\":\"127.0.4.51\",\"macAddress\":\"00:11:22:04:00:51\"}}");
        // The same bean is used for every call below, so its remembered table sizes carry from
        // call to call.
        EndpointTopology topology = bean(EndpointTopology.class);
        // An endpoint entry with address and MAC; the last two fields are null.
        EndpointEntry entry = new EndpointEntry("127.0.4.51", "00:11:22:04:00:51", null, null);
        Device a = new Device("topo-a");
        Device b = new Device("topo-b");
        String macA = "00:06:3d:04:00:5a";
        String macB = "00:06:3d:04:00:5b";
        // Both remotes' MACs are authorized in the context, so neither is rejected for being
        // unknown.
        SnmpContext context = new SnmpContext(InetAddress.getByName("127.0.4.50"));
        context.setAuthorizedMacs(Set.of(macA, macB));

        // No parent yet, so remote a with a table of 5 becomes the parent; a changed endpoint is
        // returned, and null means no change.
        assertEquals("topo-a", parent(topology.connectEndpointToRemote(a, entry, 5, macA, context)));
        // a smaller endpoint table wins; a larger one from another authorized remote does not
        assertEquals("topo-b", parent(topology.connectEndpointToRemote(b, entry, 3, macB, context)));
        // A table of 4 is larger than b's 3, so nothing changes.
        assertNull(topology.connectEndpointToRemote(a, entry, 4, macA, context));
        // the same parent only updates its table size, which the next remote is compared with
        assertNull(topology.connectEndpointToRemote(b, entry, 20, macB, context));
        // 10 is smaller than b's updated 20, so the parent goes back to a.
        assertEquals("topo-a", parent(topology.connectEndpointToRemote(a, entry, 10, macA, context)));
        // the same parent again, with the same table, is no change
        assertNull(topology.connectEndpointToRemote(a, entry, 10, macA, context));
        // a remote that no longer reports the endpoint loses it
        topology.removeStaleEndpointRelationships(macA, List.of());
        // With a's link dropped, b wins even with a table of 50.
        assertEquals("topo-b", parent(topology.connectEndpointToRemote(b, entry, 50, macB, context)));
        // an endpoint stored without a role is connected too
        putDevice("{\"id\":\"topo-roleless\",\"data\":{\"isSnmpDevice\":true,\"ipAddress\":\"127.0.4.52\",\"macAddress\":\"00:11:22:04:00:52\"}}");
        // The endpoint without a role is still found and linked to a.
        assertEquals("topo-a", parent(topology.connectEndpointToRemote(a,
                new EndpointEntry("127.0.4.52", "00:11:22:04:00:52", null, null), 5, macA, context)));
    }

    @Test
    void availabilityOfALoopbackAddressAndOfEachDeviceBehindAProxy() throws Exception {
        // A device polled at its own address, with no proxy.
        putDevice("{\"id\":\"ping-direct\",\"data\":{\"isSnmpDevice\":true,\"ipAddress\":\"127.0.4.30\"}}");
        // Both proxied devices share one proxy address.
        putDevice("{\"id\":\"ping-proxied-1\",\"data\":{\"isSnmpDevice\":true,\"ipAddress\":\"127.0.4.32\",\"proxyIpAddress\":\"127.0.4.31\"}}");
        putDevice("{\"id\":\"ping-proxied-2\",\"data\":{\"isSnmpDevice\":true,\"ipAddress\":\"127.0.4.33\",\"proxyIpAddress\":\"127.0.4.31\"}}");

        // only one device behind the proxy is in the run; the proxy's result reaches both
        jobs().runAvailabilityCollection(collector("{\"name\":\"ping\",\"kind\":\"availability\"}"),
                authorized("ping-direct", "ping-proxied-1"));

        // The loop includes ping-proxied-2, which was not in the run, to show that the proxy's
        // result reached it.
        for (String id : Arrays.asList("ping-direct", "ping-proxied-1", "ping-proxied-2")) {
            // Availability results are read from the "observations" store, not from the devices.
            Device observed = Store.get("observations", id, Device.class);
            // The id is the failure message, so a failing assertion names the device.
            assertEquals(100.0, observed.getDataAsNumber(CoreDeviceData.AVAILABILITY).doubleValue(), id);
            assertNotNull(observed.getData(CoreDeviceData.RESPONSE_TIME), id);
        }
    }

    private static DefaultSnmpDeviceCollectionService jobs() {
        return bean(DefaultSnmpDeviceCollectionService.class);
    }

    /**
     * IOException is wrapped unchecked so that this can initialize the static AP_COLLECTOR, where
     * a checked exception cannot be thrown.
     */
    private static SnmpCollector collector(String json) {
        try {
            return Json.MAPPER.readValue(json, SnmpCollector.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Ids not in the authorized set are simply absent from the result.
     */
    private static List<Device> authorized(String... ids) {
        List<String> wanted = Arrays.asList(ids);
        // Sorted by position in the argument list, so the job receives devices in the order named.
        // The subtraction comparator is exact for such small indices.
        return bean(SnmpDeviceService.class).getAuthorizedDevices(d -> wanted.contains(d.getId())).stream()
                .sorted((x, y) -> wanted.indexOf(x.getId()) - wanted.indexOf(y.getId())).collect(Collectors.toList());
    }

    private static String parent(Device endpoint) {
        // connectEndpointToRemote returns null when nothing changed, so null is passed through for
        // assertNull-style checks.
        return endpoint == null ? null : endpoint.getDataAsString(CoreDeviceData.PARENT);
    }
}
