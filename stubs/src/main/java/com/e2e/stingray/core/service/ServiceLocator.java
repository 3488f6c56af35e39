// Stand-in for the platform: static access to platform services for code the container does not create.
package com.e2e.stingray.core.service;

import com.e2e.stingray.core.service.device.DeviceService;

import javax.enterprise.inject.spi.CDI;

public final class ServiceLocator {

    private ServiceLocator() {
    }

    public static DeviceService getDeviceService() {
        return CDI.current().select(DeviceService.class).get();
    }
}
