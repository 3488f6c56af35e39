// Stand-in for the platform: the ping executor of discoveries.
package com.e2e.stingray.core.service.icmp;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class IcmpDiscoveryExecutor extends IcmpExecutor {
}
