// Stand-in for the platform: stores discovery results where the requester reads them ("discoveryResults" by request id, auto discoveries appended to "autoDiscoveryResults").
package com.e2e.stingray.core.service.discovery;

import com.e2e.stingray.core.data.model.discovery.DiscoveryResult;
import com.e2e.stingray.core.data.model.discovery.SnmpDiscoveryResult;
import com.e2e.stingray.standin.Store;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class DiscoveryService {

    public void addOrUpdateDiscoveryResult(DiscoveryResult result) {
        if (result instanceof SnmpDiscoveryResult) {
            Store.put("discoveryResults", ((SnmpDiscoveryResult) result).getRequestId(), result);
        } else {
            Store.append("autoDiscoveryResults", result);
        }
    }
}
