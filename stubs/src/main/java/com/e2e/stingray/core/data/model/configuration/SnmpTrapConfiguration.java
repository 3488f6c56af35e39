// Stand-in for the platform: the stored trap forwarding settings: target addresses (with optional :port) and enterprise OID.
package com.e2e.stingray.core.data.model.configuration;

import java.io.Serializable;
import java.util.List;

public class SnmpTrapConfiguration implements Serializable {

    private List<String> ipAddresses;
    private String enterpriseOid;

    public List<String> getIpAddresses() {
        return ipAddresses;
    }

    public String getEnterpriseOid() {
        return enterpriseOid;
    }
}
