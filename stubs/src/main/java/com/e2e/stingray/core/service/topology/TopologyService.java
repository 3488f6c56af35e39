// Stand-in for the platform: the topology service; the service only hands it on, so it holds nothing.
package com.e2e.stingray.core.service.topology;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class TopologyService {
}
