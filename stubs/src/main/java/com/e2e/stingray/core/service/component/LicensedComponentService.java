// Stand-in for the platform: the licensed component registry; not rebuilt, it only logs that it starts and stops.
package com.e2e.stingray.core.service.component;

import com.e2e.stingray.core.service.service.PlatformService;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class LicensedComponentService extends PlatformService {
}
