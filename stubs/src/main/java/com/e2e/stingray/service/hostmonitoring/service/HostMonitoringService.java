// Stand-in for the platform: host monitoring; not rebuilt, it only logs that it starts and stops.
package com.e2e.stingray.service.hostmonitoring.service;

import com.e2e.stingray.core.service.service.PlatformService;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class HostMonitoringService extends PlatformService {
}
