/*
 * Checks end to end that a decommission insert arriving on the database topic removes a stored
 * SNMP device from the store and from the service's loaded devices.
 */
package com.e2e.pulsenet.service.snmp;

import com.e2e.stingray.snmp.service.SnmpDeviceService;

import org.junit.jupiter.api.Test;

class ServiceLifecycleTest extends ServiceTest {

    @Test
    void decommissionEventOnTheDbTopicRemovesTheDeviceFromTheStore() throws Exception {
        putDevice("{\"id\":\"old-radio\",\"data\":{\"isSnmpDevice\":true,\"ipAddress\":\"127.0.8.1\"}}");

        send("topic:db", dbEvent("decommissionedDevices", "old-radio", "INSERT", "ui"));

        // The event is handled asynchronously, so both lookups are polled until they give null.
        await("the device to leave the store and the authorized devices",
                () -> storedDevice("old-radio") == null && bean(SnmpDeviceService.class).getDevice("old-radio") == null);
    }
}
