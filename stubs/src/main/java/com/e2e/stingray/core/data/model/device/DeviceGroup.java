// Stand-in for the platform: a device group whose devices are those of the filter of the same name.
package com.e2e.stingray.core.data.model.device;

import java.io.Serializable;
import java.util.List;

public class DeviceGroup implements Serializable {

    private String name;
    private List<String> snmpTrapGroups;

    public String getName() {
        return name;
    }

    public List<String> getSnmpTrapGroups() {
        return snmpTrapGroups;
    }
}
