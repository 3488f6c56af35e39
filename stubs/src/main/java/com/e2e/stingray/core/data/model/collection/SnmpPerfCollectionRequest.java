// Stand-in for the platform: asks for a performance collection of a device.
package com.e2e.stingray.core.data.model.collection;

import java.io.Serializable;
import java.util.Set;

public class SnmpPerfCollectionRequest implements Serializable {

    private Set<String> deviceIds;

    public Set<String> getDeviceIds() {
        return deviceIds;
    }
}
