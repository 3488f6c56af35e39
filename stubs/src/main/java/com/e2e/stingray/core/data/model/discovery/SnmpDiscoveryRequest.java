// Stand-in for the platform: asks to discover the radios in a set of addresses.
package com.e2e.stingray.core.data.model.discovery;

import java.io.Serializable;
import java.util.List;

public class SnmpDiscoveryRequest implements Serializable {

    private String requestId;
    private List<String> includeIps;
    private List<String> excludeIps;
    private List<String> communities;
    private List<String> userIds;
    private List<String> writeCommunities;
    private List<String> writeUserIds;
    private Integer port;
    private String snmpEnabler;
    private Integer sshTimeout;

    public SnmpDiscoveryRequest() {
    }

    public SnmpDiscoveryRequest(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<String> getIncludeIps() {
        return includeIps;
    }

    public void setIncludeIps(List<String> includeIps) {
        this.includeIps = includeIps;
    }

    public List<String> getExcludeIps() {
        return excludeIps;
    }

    public void setExcludeIps(List<String> excludeIps) {
        this.excludeIps = excludeIps;
    }

    public List<String> getCommunities() {
        return communities;
    }

    public void setCommunities(List<String> communities) {
        this.communities = communities;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getWriteCommunities() {
        return writeCommunities;
    }

    public void setWriteCommunities(List<String> writeCommunities) {
        this.writeCommunities = writeCommunities;
    }

    public List<String> getWriteUserIds() {
        return writeUserIds;
    }

    public void setWriteUserIds(List<String> writeUserIds) {
        this.writeUserIds = writeUserIds;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getSnmpEnabler() {
        return snmpEnabler;
    }

    public Integer getSshTimeout() {
        return sshTimeout;
    }
}
