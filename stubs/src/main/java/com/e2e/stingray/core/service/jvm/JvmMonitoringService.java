// Stand-in for the platform: JVM monitoring; not rebuilt, it only logs that it starts and stops.
package com.e2e.stingray.core.service.jvm;

import com.e2e.stingray.core.service.service.PlatformService;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class JvmMonitoringService extends PlatformService {
}
