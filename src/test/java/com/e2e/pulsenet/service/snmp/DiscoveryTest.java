/*
 * Sends discovery requests to "snmpService" and reads what the service stores under
 * discoveryResults or autoDiscoveryResults. completed polls until isComplete is set. Partial
 * results with progress are stored before completion, and the cancel test relies on that to know a
 * scan is under way. Eligible devices appear under the ids the assertions list, and hosts that
 * answer ICMP only appear under their address.
 */
package com.e2e.pulsenet.service.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e2e.pulsenet.service.snmp.service.SnmpServiceImpl;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.discovery.CancelDiscoveryRequest;
import com.e2e.stingray.core.data.model.discovery.SnmpAutoDiscoveryRequest;
import com.e2e.stingray.core.data.model.discovery.SnmpAutoDiscoveryResult;
import com.e2e.stingray.core.data.model.discovery.SnmpDiscoveryRequest;
import com.e2e.stingray.core.data.model.discovery.SnmpDiscoveryResult;
import com.e2e.stingray.standin.Json;
import com.e2e.stingray.standin.Store;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Recordings: 127.0.5.1 a Mercury AP, 127.0.5.2 an EntraNet AP with remote unit 7, 127.0.5.4 an
 * authorized Mercury, 127.0.5.5 a device of no supported family, 127.0.2.1 an INet2 AP, 127.0.3.2
 * an Orbit LN remote; 127.0.5.3 and 127.0.5.10 and up answer ICMP only.
 */
class DiscoveryTest extends ServiceTest {

    private static SnmpDiscoveryRequest request(String id, String... ranges) throws Exception {
        // Every request uses community "public" and user v3admin; a range is one address or
        // "first-last".
        return Json.MAPPER.readValue("{\"requestId\":\"" + id + "\",\"includeIps\":[\"" + String.join("\",\"", ranges) + "\"],"
                + "\"communities\":[\"public\"],\"userIds\":[\"v3admin\"]}", SnmpDiscoveryRequest.class);
    }

    private static SnmpDiscoveryResult result(String id) {
        // Null until the service has stored a first result for this id.
        return Store.get("discoveryResults", id, SnmpDiscoveryResult.class);
    }

    private static SnmpDiscoveryResult completed(String id) throws InterruptedException {
        // result is read twice in the condition, and the value returned is a fresh read taken
        // after completion was seen.
        await("the final result of " + id, () -> result(id) != null && result(id).isComplete());
        return result(id);
    }

    private static Map<String, Device> devices(SnmpDiscoveryResult result) {
        // toMap throws on a duplicate key, so this also checks that every device id in a result is
        // unique.
        return result.getDevices().stream().collect(Collectors.toMap(Device::getId, d -> d));
    }

    @Test
    void rangeGivesEligibleRadiosWithRemotesAndIneligibleHostsLessTheAuthorizedOnes() throws Exception {
        // The authorized Mercury answers SNMP, yet it must appear in neither the eligible nor the
        // ineligible set.
        putDevice("{\"id\":\"mercury-504\",\"data\":{\"isSnmpDevice\":true,\"model\":\"Mercury900\",\"ipAddress\":\"127.0.5.4\"}}");

        send("snmpService", request("range", "127.0.5.1-127.0.5.5", "127.0.2.1", "127.0.3.2"));

        SnmpDiscoveryResult result = completed("range");
        // The EntraNet remote's id is its AP's id followed by "::" and the unit number 7.
        assertEquals(Set.of("MRC0501", "00:06:3d:05:02:01", "00:06:3d:05:02:01::7", "IN20001", "OR3002"), new HashSet<>(result.getEligibleDevices()));
        // The ICMP-only host and the unsupported family are ineligible; the authorized Mercury is
        // left out of both sets.
        assertEquals(Set.of("127.0.5.3", "127.0.5.5"), new HashSet<>(result.getIneligibleDevices()));
        assertEquals(100.0, result.getIcmpProgress());
        assertEquals(100.0, result.getSnmpProgress());
        // The count is 4 while five eligible ids are listed, so the count is not simply the list
        // size.
        assertEquals(4, result.getEligibleDeviceCount());

        Map<String, Device> devices = devices(result);
        Device mercury = devices.get("MRC0501");
        assertEquals("Mercury900", mercury.getDataAsString(CoreDeviceData.MODEL));
        assertEquals("AccessPoint", mercury.getDataAsString(CoreDeviceData.ROLE));
        assertEquals("00:06:3d:05:01:01", mercury.getDataAsString(CoreDeviceData.MAC_ADDRESS));
        assertEquals("Mercury AP 5", mercury.getDataAsString(CoreDeviceData.NAME));
        assertEquals("public", mercury.getDataAsString(CoreDeviceData.SNMP_CREDENTIAL));
        assertEquals("INet2", devices.get("IN20001").getDataAsString(CoreDeviceData.MODEL));
        assertEquals("AccessPoint", devices.get("IN20001").getDataAsString(CoreDeviceData.ROLE));
        assertEquals("Remote", devices.get("OR3002").getDataAsString(CoreDeviceData.ROLE));
        assertEquals("EntraNet", devices.get("00:06:3d:05:02:01::7").getDataAsString(CoreDeviceData.MODEL));
        assertEquals("Remote", devices.get("00:06:3d:05:02:01::7").getDataAsString(CoreDeviceData.ROLE));
        // Each ineligible host carries the reason it was rejected in DISCOVERY_PROBLEMS.
        assertEquals(List.of("NOT_REACHABLE_BY_SNMP"), devices.get("127.0.5.3").getData(CoreDeviceData.DISCOVERY_PROBLEMS));
        assertEquals(List.of("DISCOVERY_NOT_SUPPORTED"), devices.get("127.0.5.5").getData(CoreDeviceData.DISCOVERY_PROBLEMS));
    }

    @Test
    void requestWithoutKnownCredentialsGivesOneCompletedEmptyResult() throws Exception {
        // The community "nosuch" is not known and no userIds are given.
        SnmpDiscoveryRequest request = Json.MAPPER.readValue(
                "{\"requestId\":\"nocreds\",\"includeIps\":[\"127.0.5.1\"],\"communities\":[\"nosuch\"]}", SnmpDiscoveryRequest.class);

        // A direct call, so the result is read straight afterwards without await.
        bean(SnmpServiceImpl.class).discoverDevices(request);

        SnmpDiscoveryResult result = result("nocreds");
        assertTrue(result.isComplete());
        assertEquals(100.0, result.getSnmpProgress());
        // Reports full SNMP progress and completes even though no host was probed.
        assertTrue(result.getEligibleDevices().isEmpty() && result.getIneligibleDevices().isEmpty());
    }

    @Test
    void cancelEndsARunningDiscoveryWithACompleteResult() throws Exception {
        // 241 silent hosts, each costing two SNMP timeouts: about 12 s if left to run.
        send("snmpService", request("long", "127.0.5.10-127.0.5.250"));
        // Cancels only once SNMP progress is above zero, so the cancel hits a scan that is under
        // way.
        await("the discovery to progress", () -> result("long") != null && result("long").getSnmpProgress() > 0);

        // The cancel message names only the request id.
        send("snmpService", Json.MAPPER.readValue("{\"requestId\":\"long\"}", CancelDiscoveryRequest.class));

        SnmpDiscoveryResult result = completed("long");
        // A full run would report all 241 silent hosts as ineligible, so fewer shows that the scan
        // stopped early.
        assertTrue(result.getIneligibleDevices().size() < 241, "hosts reported: " + result.getIneligibleDevices().size());
    }

    @Test
    void autoDiscoveryStoresOnlyTheEligibleDevices() throws Exception {
        // Auto discovery takes a bare address list, with no request id or credentials.
        send("snmpService", new SnmpAutoDiscoveryRequest(List.of("127.0.5.1", "127.0.5.3")));

        // One stored result per address is expected.
        await("two auto discovery results", () -> Store.list("autoDiscoveryResults", SnmpAutoDiscoveryResult.class).size() == 2);
        List<SnmpAutoDiscoveryResult> results = Store.list("autoDiscoveryResults", SnmpAutoDiscoveryResult.class);
        // Reads results by position, first for the Mercury AP and second for the ICMP-only host,
        // so the test depends on Store.list keeping that order.
        assertEquals(List.of("MRC0501"), results.get(0).getDevices().stream().map(Device::getId).collect(Collectors.toList()));
        // The ICMP-only host still gets a stored result, but one with no devices.
        assertTrue(results.get(1).getDevices().isEmpty());
    }
}
