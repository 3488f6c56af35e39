/*
 * Drives the running service's trap receiver and trap forwarder with real SNMP v2c packets over
 * loopback. Setup stores trap groups, a trap config, a device filter and two devices, then hands
 * the service a configuration database event so the receiver takes them up. The receiving tests
 * send traps from chosen source addresses and poll the stored alerts for the result. The
 * forwarding test listens on its own UDP port and checks the PDUs the notifier sends for events
 * given to it directly or through the snmpTrap queue. All tests share one service and store, so
 * alerts raised in one test stay visible in the others.
 */
package com.e2e.pulsenet.service.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.e2e.pulsenet.service.snmp.service.SnmpServiceImpl;
import com.e2e.pulsenet.service.snmp.trap.SnmpTrapNotifier;
import com.e2e.stingray.core.data.model.notification.SnmpTrapNotificationEvent;
import com.e2e.stingray.standin.Json;
import com.e2e.stingray.standin.Store;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

class SnmpTrapTest extends ServiceTest {

    /**
     * Root of every OID used here: .0.n are trap OIDs, .1.n the forwarded fields, and .2.1 and
     * .2.2 the trap id and alert id bindings.
     */
    private static final String ENTERPRISE = "1.3.6.1.4.1.4130.99";
    /**
     * Its last arc, 5, matches the key in the radioTraps traps map and the value trap() sends in
     * the .2.1 binding.
     */
    private static final String LINK_DOWN = ENTERPRISE + ".0.5";

    /**
     * A radio whose filter lists a trap group without configs, then one holding a config for
     * LINK_DOWN, and an access point outside that filter; the running receiver takes them from
     * the trap configuration's database event.
     */
    @BeforeAll
    static void trapConfigs() throws Exception {
        // otherTraps comes first and no trap group is stored under it, so a config found through
        // radioTraps shows that the lookup moves past it.
        Store.put("deviceGroups", "radios", Map.of("name", "radios", "snmpTrapGroups", List.of("otherTraps", "radioTraps")));
        // Only devices whose model is Mercury900 match; trap-ap has no model, so it falls outside.
        Store.put("deviceFilters", "radios", Map.of("name", "radios", "match", Map.of("model", "Mercury900")));
        Store.put("snmpTrapGroups", "radioTraps", Map.of("name", "radioTraps", "trapOid", ENTERPRISE + ".2.1",
                "traps", Map.of("5", "linkDown")));
        // Binds LINK_DOWN to radioTraps; alertOid names the binding whose value the alert carries
        // as alertId, and the severity is carried over to the alert.
        Store.put("snmpTrapConfigs", "radioLinkDown", Map.of("group", "radioTraps", "oid", LINK_DOWN,
                "alertOid", ENTERPRISE + ".2.2", "severity", "MAJOR"));
        putDevice("{\"id\":\"trap-radio\",\"data\":{\"isSnmpDevice\":true,\"ipAddress\":\"127.0.6.1\",\"model\":\"Mercury900\"}}");
        // Has no isSnmpDevice flag, unlike trap-radio.
        putDevice("{\"id\":\"trap-ap\",\"data\":{\"ipAddress\":\"127.0.6.2\",\"role\":\"AccessPoint\"}}");
        // Called on the bean directly rather than sent through the broker.
        bean(SnmpServiceImpl.class).onDbEvent(dbEvent("configuration", "snmpTrap", "UPDATE", "ui"));
    }

    @Test
    void configuredTrapFromAKnownDeviceRunsItsConfigsActionWithTheTrapIdAndName() throws Exception {
        // Traps travel over UDP and are handled asynchronously, so the alert is polled for.
        trap("127.0.6.1", LINK_DOWN);

        await("the alert", () -> alert("trap-radio") != null);
        Map<String, Object> alert = alert("trap-radio");
        assertEquals(LINK_DOWN, alert.get("trapOid"));
        // trapId 5 comes from the .2.1 binding and is named linkDown through the radioTraps map;
        // A-17 comes from the .2.2 binding, which is the config's alertOid.
        assertEquals(Map.of("trapId", 5, "trapName", "linkDown", "alertId", "A-17"), alert.get("event"));
        assertEquals("MAJOR", alert.get("severity"));
    }

    @Test
    void trapFromAnUnknownAddressIsIgnoredAndOneWithNoMatchingConfigRaisesTheDefaultAlert() throws Exception {
        // No stored device has this address, so this trap is expected to leave no alert.
        trap("127.0.6.9", LINK_DOWN);
        // The access point is found by its address and role, but is outside the radios filter.
        trap("127.0.6.2", LINK_DOWN);

        await("the default alert", () -> alert("trap-ap") != null);
        // Alerts of trap-radio, raised by the other test in the same store, are filtered out;
        // every other alert must belong to trap-ap, which shows that the unknown address raised
        // none.
        assertEquals(List.of("trap-ap"), alerts().stream().map(a -> a.get("device"))
                .filter(d -> !"trap-radio".equals(d)).collect(Collectors.toList()));
        Map<String, Object> alert = alert("trap-ap");
        assertNull(alert.get("event"));
        // Without a matching config the alert has no event and takes WARNING as its severity.
        assertEquals("WARNING", alert.get("severity"));
    }

    @Test
    void notificationEventsOnTheSnmpTrapQueueAreForwardedOnlyWithAConfigurationAndTargets() throws Exception {
        BlockingQueue<PDU> received = new LinkedBlockingQueue<>();
        int port;
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.6.5"))) {
            port = socket.getLocalPort();
        }
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.6.5/" + port)))) {
            snmp.addCommandResponder(new CommandResponder() {
                @Override
                public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
                    // Runs on the SNMP4J listener thread; the queue hands each PDU to the test
                    // thread.
                    received.add(event.getPDU());
                }
            });
            snmp.listen();

            SnmpTrapNotifier notifier = bean(SnmpTrapNotifier.class);
            // No snmpTrap configuration is stored yet, so this event should not be forwarded; the
            // final empty poll checks that.
            notifier.onSnmpTrapNotificationEvent(event("NORMAL", false, "no configuration"));
            Store.put("configuration", "snmpTrap", Map.of("ipAddresses", List.of(), "enterpriseOid", ENTERPRISE));
            // An empty ipAddresses list leaves no target, so this event is dropped too.
            notifier.onSnmpTrapNotificationEvent(event("NORMAL", false, "no targets"));
            Store.put("configuration", "snmpTrap", Map.of("ipAddresses", List.of("127.0.6.5:" + port), "enterpriseOid", ENTERPRISE));
            // Only these two, sent on the queue once a target exists, should reach the listener.
            send("snmpTrap", event("NORMAL", false, "link up"));
            send("snmpTrap", event("MAJOR", true, "link down"));

            // The first drain comes one minute after the service started.
            Map<String, PDU> traps = new HashMap<>();
            for (int i = 0; i < 2; i++) {
                // 75 seconds covers the one-minute drain plus slack; binding 1, after sysUpTime,
                // holds the trap OID that keys each PDU.
                PDU pdu = received.poll(75, TimeUnit.SECONDS);
                assertNotNull(pdu, "no forwarded trap");
                traps.put(pdu.get(1).getVariable().toString(), pdu);
            }
            // A third PDU would mean one of the first two events was forwarded as well.
            assertNull(received.poll(1, TimeUnit.SECONDS));

            List<String> oids = new ArrayList<>();
            // Bindings 2 to 13, after sysUpTime and the trap OID, are the twelve fields .1.1 to
            // .1.12.
            for (int n = 1; n <= 12; n++) {
                oids.add(ENTERPRISE + ".1." + n);
            }
            // NORMAL and not cleared gives trap OID .0.1.
            PDU normal = traps.get(ENTERPRISE + ".0.1");
            assertEquals(oids, normal.getVariableBindings().subList(2, 14).stream()
                    .map(vb -> vb.getOid().toString()).collect(Collectors.toList()));
            // Fields in order: summary, object IP, device id sixth, severity eighth, and the epoch
            // 0 timestamp last as Date.toString renders it in this JVM's time zone; fields the
            // event lacks are sent as empty strings.
            assertEquals(List.of("link up", "127.0.6.1", "", "", "", "trap-radio", "", "NORMAL", "", "", "",
                    new Date(0).toString()), normal.getVariableBindings().subList(2, 14).stream()
                    .map(VariableBinding::toValueString).collect(Collectors.toList()));
            // Not NORMAL: the message is sent instead of the summary; a cleared event has its own trap OID.
            assertEquals("link down: message", traps.get(ENTERPRISE + ".0.2").get(2).toValueString());
        }
    }

    private static SnmpTrapNotificationEvent event(String severity, boolean cleared, String summary) throws Exception {
        // Built through JSON like a queued message; the message is the summary plus ": message",
        // and the strings are spliced in unescaped, so they must contain no quotes.
        return Json.MAPPER.readValue("{\"objectId\":\"trap-radio\",\"severity\":\"" + severity
                + "\",\"timestamp\":{\"epochMillis\":0},\"data\":{\"summary\":\"" + summary + "\",\"message\":\"" + summary
                + ": message\",\"objectIp\":\"127.0.6.1\",\"cleared\":" + cleared + "}}", SnmpTrapNotificationEvent.class);
    }

    /**
     * Sends a v2c trap from the given loopback address to the service's trap listener, with the
     * trap id 5 and the alert id A-17.
     */
    private static void trap(String from, String trapOid) throws Exception {
        PDU pdu = new PDU();
        pdu.setType(PDU.NOTIFICATION);
        // sysUpTime and snmpTrapOID go first, the order a v2c notification requires, then the trap
        // id and alert id payload.
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(0)));
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)));
        pdu.add(new VariableBinding(new OID(ENTERPRISE + ".2.1"), new Integer32(5)));
        pdu.add(new VariableBinding(new OID(ENTERPRISE + ".2.2"), new OctetString("A-17")));
        // Goes to the trap port that ServiceTest chose, on 127.0.0.1.
        CommunityTarget<UdpAddress> target = new CommunityTarget<>(
                new UdpAddress("127.0.0.1/" + System.getProperty("snmp.trap.port")), new OctetString("public"));
        target.setVersion(SnmpConstants.version2c);
        // Binding the sender to the given address with port 0 makes that address the packet's
        // source, which the receiver matches to a device; nothing waits for a reply, so the Snmp
        // can close right after send.
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(from + "/0")))) {
            snmp.send(pdu, target);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static List<Map<String, Object>> alerts() {
        // The raw cast turns the Map rows into typed maps; every call reads the whole alerts
        // collection again, so each await poll sees fresh rows.
        return (List) Store.list("alerts", Map.class);
    }

    private static Map<String, Object> alert(String device) {
        return alerts().stream().filter(a -> device.equals(a.get("device"))).findFirst().orElse(null);
    }
}
