// Stand-in for the platform: the SNMP service contract the platform starts and stops.
package com.e2e.stingray.core.service.snmp;

import com.e2e.stingray.core.data.model.discovery.SnmpAutoDiscoveryRequest;

public interface SnmpService {

    void start();

    void stop();

    void discoverDevices(SnmpAutoDiscoveryRequest request);
}
