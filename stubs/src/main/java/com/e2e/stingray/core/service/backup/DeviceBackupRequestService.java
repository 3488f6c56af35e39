// Stand-in for the platform: the stored device backup requests ("backupRequests").
package com.e2e.stingray.core.service.backup;

import com.e2e.stingray.core.data.model.backup.DeviceBackupRequest;
import com.e2e.stingray.standin.Store;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class DeviceBackupRequestService {

    public DeviceBackupRequest retrieveDeviceBackupRequest(String id) {
        return Store.get("backupRequests", id, DeviceBackupRequest.class);
    }
}
