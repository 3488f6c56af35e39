// Stand-in for the platform: asks for a configuration collection of these devices.
package com.e2e.stingray.core.data.model.collection;

import java.io.Serializable;
import java.util.Set;

public class SnmpConfigCollectionRequest implements Serializable {

    private Set<String> deviceIds;

    public Set<String> getDeviceIds() {
        return deviceIds;
    }
}
