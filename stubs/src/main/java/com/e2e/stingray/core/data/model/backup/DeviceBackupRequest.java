// Stand-in for the platform: a stored device backup request: the devices to back up.
package com.e2e.stingray.core.data.model.backup;

import java.io.Serializable;
import java.util.List;

public class DeviceBackupRequest implements Serializable {

    private String id;
    private List<String> deviceIds;

    public String getId() {
        return id;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }
}
