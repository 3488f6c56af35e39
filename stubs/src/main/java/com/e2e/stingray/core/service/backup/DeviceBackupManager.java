// Stand-in for the platform: runs device backups.
package com.e2e.stingray.core.service.backup;

import com.e2e.stingray.core.data.model.backup.DeviceBackupRequest;
import com.e2e.stingray.core.service.service.PlatformService;

import javax.enterprise.context.ApplicationScoped;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class DeviceBackupManager extends PlatformService {

    private static final Logger logger = LoggerFactory.getLogger(DeviceBackupManager.class);

    public void runDeviceBackup(DeviceBackupRequest request, DeviceBackupRunner runner) {
        for (String deviceId : request.getDeviceIds()) {
            boolean done = runner.backup(deviceId);
            logger.info("backup of {} for request {}: {}",
                    deviceId, request.getId(), done ? "done" : "failed");
        }
    }
}
