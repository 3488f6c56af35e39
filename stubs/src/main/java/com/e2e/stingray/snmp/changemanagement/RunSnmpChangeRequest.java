// Stand-in for the platform: applies a change request's values to one device.
package com.e2e.stingray.snmp.changemanagement;

import java.util.Map;

import javax.inject.Inject;

public class RunSnmpChangeRequest {

    @Inject
    private SnmpConfigurationService snmpConfigurationService;

    public boolean run(String deviceId, Map<String, String> changes) {
        return snmpConfigurationService.changeDevice(deviceId, changes);
    }
}
