/*
 * Calls SnmpServiceImpl.onDbEvent directly with events built by dbEvent and checks the effect on
 * the running service. It checks the root logger level, the executor and runner settings seen
 * through captured log messages, the trap listener's port, and the device cache in
 * SnmpDeviceService. Configuration changes edit the stored entry first and then fire an UPDATE
 * event from service "ui". Because every call is direct, each effect is asserted right after it,
 * without await.
 */
package com.e2e.pulsenet.service.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e2e.pulsenet.service.snmp.service.SnmpServiceImpl;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.snmp.SnmpRunner;
import com.e2e.stingray.snmp.configuration.SnmpDiscoveryConfig;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.security.SnmpSecureUser;
import com.e2e.stingray.snmp.service.SnmpDeviceService;
import com.e2e.stingray.snmp.trap.SnmpTrapListener;
import com.e2e.stingray.standin.Store;

import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.enterprise.util.AnnotationLiteral;

import org.junit.jupiter.api.Test;

/**
 * Decommissioning, the last kind of event, is tested by ServiceLifecycleTest.
 */
class DbEventTest extends ServiceTest {

    private static void onDbEvent(String collection, String id, String operation, String service) {
        // A direct call, so the event is fully handled on the test thread before this returns.
        bean(SnmpServiceImpl.class).onDbEvent(dbEvent(collection, id, operation, service));
    }

    /**
     * The messages that the action logs.
     */
    private static List<String> logged(Runnable action) {
        // A concurrent list, in case records are published from another thread while the action
        // runs.
        List<String> messages = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // getMessage gives the raw message before parameter substitution, so expected
                // strings must match that raw text.
                messages.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Attached to the root logger, so records from any named logger that propagates reach it.
        Logger.getLogger("").addHandler(handler);
        try {
            action.run();
        } finally {
            // Removed in finally, so a failing action does not leave the handler collecting
            // records in later tests.
            Logger.getLogger("").removeHandler(handler);
        }
        return messages;
    }

    @SuppressWarnings("unchecked")
    private static void setConfiguration(String id, String key, Object value) {
        // Reads the stored map, changes one key and writes the map back, so the other keys of that
        // configuration keep their values.
        Map<String, Object> configuration = Store.get("configuration", id, Map.class);
        configuration.put(key, value);
        Store.put("configuration", id, configuration);
        // The service reacts to this event; the Store write before it only supplies the data the
        // service reads.
        onDbEvent("configuration", id, "UPDATE", "ui");
    }

    @Test
    void logConfigurationSetsTheLevelOfTheRunningLoggers() {
        setConfiguration("log", "level", "DEBUG");
        // DEBUG is expected to set java.util.logging's FINE on the root logger.
        assertEquals(Level.FINE, Logger.getLogger("").getLevel());
        // Sets the level back to INFO so later tests do not run at debug level.
        setConfiguration("log", "level", "INFO");
    }

    @Test
    void icmpConfigurationReachesTheCollectionExecutor() {
        // The logged line must show the new 321 ms timeout and 0 retries.
        assertTrue(logged(() -> setConfiguration("icmp", "timeout", 321)).contains("ICMP timeout 321 ms, 0 retries"));
    }

    @Test
    void snmpConfigurationReachesTheThreeRunnersAndTheV3Users() throws Exception {
        SnmpContext context = new SnmpContext(InetAddress.getByName("127.0.8.2"));
        SnmpSecureUser user = new SnmpSecureUser("newuser", 161);
        // Selects the runner qualified with SnmpDiscoveryConfig through an anonymous
        // AnnotationLiteral, the CDI way to name a qualifier at run time.
        SnmpRunner discovery = bean(SnmpRunner.class, new AnnotationLiteral<SnmpDiscoveryConfig>() { });
        assertNull(discovery.poll(context, user), "an unknown V3 user gets no answer");

        // Adds the V3 user first; only the timeout change after it has its log messages captured.
        setConfiguration("snmp", "users", List.of(Map.of("id", "v3new", "userName", "newuser", "read", true)));
        List<String> messages = logged(() -> setConfiguration("snmp", "timeout", 150));

        // The same user now gets an answer, so the discovery runner picked up the new user list.
        assertNotNull(discovery.poll(context, user));
        // Each of the three runners must log its own line with the new timeout.
        for (String runner : List.of("discovery", "collection", "change")) {
            assertTrue(messages.contains(runner + " runner: timeout 150 ms, 0 retries"), runner);
        }
    }

    @Test
    void snmpTrapConfigurationRestartsTheListener() {
        // Stops the listener to free its port; only the event below can bring it back.
        bean(SnmpTrapListener.class).stop();
        onDbEvent("configuration", "snmpTrap", "UPDATE", "ui");
        // Binding the trap port on loopback must now fail, which shows the event restarted the
        // listener on that port.
        assertThrows(BindException.class, () -> new DatagramSocket(Integer.getInteger("snmp.trap.port"),
                InetAddress.getByName("127.0.0.1")).close());
    }

    @Test
    void deviceEventsUpdateTheAuthorizedDevices() throws Exception {
        SnmpDeviceService devices = bean(SnmpDeviceService.class);
        // r1 is registered as an SNMP device; r2 goes straight into the Store without
        // isSnmpDevice.
        putDevice("{\"id\":\"r1\",\"data\":{\"isSnmpDevice\":true,\"name\":\"one\"}}");
        Store.put("devices", "r2", Map.of("id", "r2", "data", Map.of("name", "two")));

        // An insert from service "ui" is ignored, while the same insert from "snmp" on the next
        // line is taken up.
        onDbEvent("devices", "r2", "INSERT", "ui");
        assertNull(devices.getDevice("r2"), "an insert by another service is not an SNMP device");
        onDbEvent("devices", "r2", "INSERT", "snmp");
        assertEquals("two", devices.getDevice("r2").getDataAsString(CoreDeviceData.NAME));

        // An update from "ui" still refreshes a device already in the cache, unlike the insert
        // above.
        Store.put("devices", "r1", Map.of("id", "r1", "data", Map.of("name", "renamed")));
        onDbEvent("devices", "r1", "UPDATE", "ui");
        assertEquals("renamed", devices.getDevice("r1").getDataAsString(CoreDeviceData.NAME));

        // The entry is removed from the Store first, then the DELETE event drops it from the
        // cache.
        Store.remove("devices", "r1");
        onDbEvent("devices", "r1", "DELETE", "ui");
        assertNull(devices.getDevice("r1"));
    }

    @Test
    void anEventWithoutCollectionIsLoggedAndDoesNotEscape() {
        // A null collection makes handling fail; onDbEvent must catch the failure and log it
        // rather than throw to the caller.
        assertTrue(logged(() -> onDbEvent(null, "x", "INSERT", "snmp")).contains("error handling db event"));
    }
}
