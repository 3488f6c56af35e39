// Stand-in for the platform: the stored SNMP service settings: the SNMP enablers by name.
package com.e2e.stingray.core.data.model.configuration;

import java.io.Serializable;
import java.util.Map;

public class SnmpServiceConfiguration implements Serializable {

    private Map<String, SnmpEnabler> snmpEnablers;

    public Map<String, SnmpEnabler> getSnmpEnablers() {
        return snmpEnablers;
    }

    public static class SnmpEnabler implements Serializable {
        public Integer waitTime;
    }
}
