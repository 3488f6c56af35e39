// Stand-in for the platform: asks to discover single addresses with the stored read credentials.
package com.e2e.stingray.core.data.model.discovery;

import java.io.Serializable;
import java.util.List;

public class SnmpAutoDiscoveryRequest implements Serializable {

    private List<String> ipAddresses;

    public SnmpAutoDiscoveryRequest() {
    }

    public SnmpAutoDiscoveryRequest(List<String> ipAddresses) {
        this.ipAddresses = ipAddresses;
    }

    public List<String> getIpAddresses() {
        return ipAddresses;
    }
}
