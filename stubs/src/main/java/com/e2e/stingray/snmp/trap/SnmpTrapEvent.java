// Stand-in for the platform: what a trap config made of a trap: its trap id and name and the alert id.
package com.e2e.stingray.snmp.trap;

import java.io.Serializable;

public class SnmpTrapEvent implements Serializable {

    private final Integer trapId;
    private final String trapName;
    private final String alertId;

    public SnmpTrapEvent(Integer trapId, String trapName, String alertId) {
        this.trapId = trapId;
        this.trapName = trapName;
        this.alertId = alertId;
    }

    @Override
    public String toString() {
        return "SnmpTrapEvent[" + trapId + ", " + trapName + ", " + alertId + "]";
    }
}
