// Stand-in for the platform: why an SNMP discovery could not take a device.
package com.e2e.stingray.core.data.model.snmp;

import com.e2e.stingray.core.data.model.discovery.DiscoveryProblem;

public enum SnmpDiscoveryProblem implements DiscoveryProblem {
    NOT_REACHABLE_BY_SNMP("The device does not answer SNMP with the given credentials"),
    DISCOVERY_NOT_SUPPORTED("The device is not a supported radio"),
    SERIAL_NUMBER_NOT_FOUND("The device reports no serial number"),
    IP_ADDRESS_NOT_FOUND("The device has no IP address");

    private final String message;

    SnmpDiscoveryProblem(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
