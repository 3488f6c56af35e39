// Stand-in for the platform: the topology link service; not rebuilt, it only logs that it starts and stops.
package com.e2e.stingray.service.topologylink.service;

import com.e2e.stingray.core.service.service.PlatformService;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class TopologyLinkService extends PlatformService {
}
