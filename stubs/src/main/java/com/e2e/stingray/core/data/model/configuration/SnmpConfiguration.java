// Stand-in for the platform: the stored SNMP settings: credentials, port, timeout (ms), retries, threads.
package com.e2e.stingray.core.data.model.configuration;

import com.e2e.stingray.core.data.model.snmp.SnmpCommunity;
import com.e2e.stingray.core.data.model.snmp.SnmpV3User;

import java.io.Serializable;
import java.util.List;

public class SnmpConfiguration implements Serializable {

    private List<SnmpCommunity> communities;
    private List<SnmpV3User> users;
    private Integer port;
    private Integer timeout;
    private Integer retryCount;
    private Integer numThreads;

    public List<SnmpCommunity> getCommunities() {
        return communities;
    }

    public List<SnmpV3User> getUsers() {
        return users;
    }

    public Integer getPort() {
        return port;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public Integer getNumThreads() {
        return numThreads;
    }
}
