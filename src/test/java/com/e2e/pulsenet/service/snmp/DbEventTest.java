package com.e2e.pulsenet.service.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.e2e.pulsenet.service.snmp.service.SnmpServiceImpl;
import com.e2e.stingray.core.data.model.db.DbEvent;
import com.e2e.stingray.core.data.model.db.DbOperation;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.service.icmp.IcmpCollectionExecutor;
import com.e2e.stingray.snmp.SnmpRunner;
import com.e2e.stingray.snmp.configuration.SnmpChangeConfig;
import com.e2e.stingray.snmp.configuration.SnmpCollectionConfig;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.util.AnnotationLiteral;

import org.junit.jupiter.api.Test;

/**
 * Decommissioning, the last kind of event, is tested by ServiceLifecycleTest.
 */
class DbEventTest extends ServiceTest {

    private static void onDbEvent(String collection, String id, DbOperation operation, String service) {
        bean(SnmpServiceImpl.class).onDbEvent(new DbEvent(collection, id, operation, service));
    }

    @SuppressWarnings("unchecked")
    private static void setConfiguration(String id, String key, Object value) {
        Map<String, Object> configuration = Store.get("configuration", id, Map.class);
        configuration.put(key, value);
        Store.put("configuration", id, configuration);
        onDbEvent("configuration", id, DbOperation.UPDATE, "ui");
    }

    @Test
    void logConfigurationSetsTheLevelOfTheRunningLoggers() {
        setConfiguration("log", "level", "DEBUG");
        assertEquals(Level.FINE, Logger.getLogger("").getLevel());
        setConfiguration("log", "level", "INFO");
    }

    @Test
    void icmpConfigurationReachesTheCollectionExecutor() {
        setConfiguration("icmp", "timeout", 321);
        assertEquals(321L, bean(IcmpCollectionExecutor.class).getConfiguration().getTimeout());
    }

    @Test
    void snmpConfigurationReachesTheThreeRunnersAndTheV3Users() throws Exception {
        SnmpContext context = new SnmpContext(InetAddress.getByName("127.0.8.2"));
        SnmpSecureUser user = new SnmpSecureUser("newuser", 161);
        SnmpRunner discovery = bean(SnmpRunner.class, new AnnotationLiteral<SnmpDiscoveryConfig>() { });
        assertNull(discovery.poll(context, user), "an unknown V3 user gets no answer");

        setConfiguration("snmp", "users", List.of(Map.of("id", "v3new", "userName", "newuser", "read", true)));
        setConfiguration("snmp", "timeout", 150);

        assertNotNull(discovery.poll(context, user));
        for (SnmpRunner runner : List.of(discovery, bean(SnmpRunner.class, new AnnotationLiteral<SnmpCollectionConfig>() { }),
                bean(SnmpRunner.class, new AnnotationLiteral<SnmpChangeConfig>() { }))) {
            assertEquals(150, runner.getConfiguration().getTimeout());
        }
    }

    @Test
    void snmpTrapConfigurationRestartsTheListener() {
        bean(SnmpTrapListener.class).stop();
        onDbEvent("configuration", "snmpTrap", DbOperation.UPDATE, "ui");
        assertThrows(BindException.class, () -> new DatagramSocket(Integer.getInteger("snmp.trap.port"),
                InetAddress.getByName("127.0.0.1")).close());
    }

    @Test
    void deviceEventsUpdateTheAuthorizedDevices() throws Exception {
        SnmpDeviceService devices = bean(SnmpDeviceService.class);
        putDevice("{\"id\":\"r1\",\"data\":{\"isSnmpDevice\":true,\"name\":\"one\"}}");
        Store.put("devices", "r2", Map.of("id", "r2", "data", Map.of("name", "two")));

        onDbEvent("devices", "r2", DbOperation.INSERT, "ui");
        assertNull(devices.getDevice("r2"), "an insert by another service is not an SNMP device");
        onDbEvent("devices", "r2", DbOperation.INSERT, "snmp");
        assertEquals("two", devices.getDevice("r2").getDataAsString(CoreDeviceData.NAME));

        Store.put("devices", "r1", Map.of("id", "r1", "data", Map.of("name", "renamed")));
        onDbEvent("devices", "r1", DbOperation.UPDATE, "ui");
        assertEquals("renamed", devices.getDevice("r1").getDataAsString(CoreDeviceData.NAME));

        Store.remove("devices", "r1");
        onDbEvent("devices", "r1", DbOperation.DELETE, "ui");
        assertNull(devices.getDevice("r1"));
    }

    @Test
    void anEventWithoutCollectionIsLoggedAndDoesNotEscape() {
        onDbEvent(null, "x", DbOperation.INSERT, "snmp");
    }
}
