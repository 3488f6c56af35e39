// Stand-in for the platform: the device data service; not rebuilt, it only logs that it starts and stops.
package com.e2e.stingray.core.service.device;

import com.e2e.stingray.core.service.service.PlatformService;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class DeviceDataService extends PlatformService {
}
