package com.e2e.pulsenet.service.snmp;

import org.junit.jupiter.api.Test;

class ServiceLifecycleTest extends ServiceTest {

    @Test
    void decommissionEventOnTheDbTopicRemovesTheDeviceFromTheStore() throws Exception {
        putDevice("{\"id\":\"old-radio\",\"data\":{\"isSnmpDevice\":true,\"ipAddress\":\"127.0.8.1\"}}");

        send("topic:db", dbEvent("decommissionedDevices", "old-radio", "INSERT", "ui"));

        await("the device to leave the store", () -> storedDevice("old-radio") == null);
    }
}
