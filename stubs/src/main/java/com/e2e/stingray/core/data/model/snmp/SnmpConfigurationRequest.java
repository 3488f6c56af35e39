// Stand-in for the platform: asks to set values on devices; configChange maps variable names to the new values.
package com.e2e.stingray.core.data.model.snmp;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SnmpConfigurationRequest implements Serializable {

    private List<String> devices;
    private Map<String, String> configChange;

    public List<String> getDevices() {
        return devices;
    }

    public Map<String, String> getConfigChange() {
        return configChange;
    }
}
