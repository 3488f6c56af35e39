// Stand-in for the platform: the hosts a pipeline polls.
package com.e2e.stingray.snmp.pipeline;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class SnmpHostQueue {

    private final List<SnmpContext> hosts;

    /**
     * Null entries, hosts that could not be resolved, are left out.
     */
    public SnmpHostQueue(List<SnmpContext> hosts) {
        this.hosts = hosts.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    public List<SnmpContext> getHosts() {
        return hosts;
    }
}
