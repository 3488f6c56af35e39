// Stand-in for the platform: what one host's poll knows: named entries plus its SNMP settings and outcome.
package com.e2e.stingray.snmp.pipeline;

import com.e2e.stingray.core.data.model.snmp.SnmpStatus;
import com.e2e.stingray.core.data.model.snmp.SnmpVersion;
import com.e2e.stingray.snmp.security.SnmpUser;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SnmpContext {

    private final InetAddress host;
    private final Map<String, Object> entries = Collections.synchronizedMap(new HashMap<>());
    private Map<String, String> authorizedMacsByIp = Collections.emptyMap();
    private Set<String> authorizedMacs = Collections.emptySet();
    private List<SnmpUser> snmpUsers;
    private List<SnmpUser> snmpWriteUsers;
    private Integer snmpPort;
    private SnmpVersion snmpVersion;
    private SnmpStatus snmpStatus;
    private boolean reachableByIcmp;
    private boolean reachableBySnmp;
    private boolean deviceSupported;
    private final SnmpRequest snmpRequest = new SnmpRequest();

    public SnmpContext(InetAddress host) {
        this.host = host;
    }

    public Object get(String key) {
        return entries.get(key);
    }

    public void put(String key, Object value) {
        entries.put(key, value);
    }

    public String getAsString(String key) {
        Object value = entries.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * A copy of the entries, e.g. to bind them to a script.
     */
    public Map<String, Object> getEntries() {
        synchronized (entries) {
            return new HashMap<>(entries);
        }
    }

    public boolean isMacAuthorized(String mac) {
        return authorizedMacs.contains(mac);
    }

    public String getDeviceMacForIp(String ip) {
        return authorizedMacsByIp.get(ip);
    }

    public void setAuthorizedMacsByIp(Map<String, String> authorizedMacsByIp) {
        this.authorizedMacsByIp = authorizedMacsByIp;
    }

    public void setAuthorizedMacs(Set<String> authorizedMacs) {
        this.authorizedMacs = authorizedMacs;
    }

    public List<SnmpUser> getSnmpUsers() {
        return snmpUsers;
    }

    public void setSnmpUsers(List<SnmpUser> snmpUsers) {
        this.snmpUsers = snmpUsers;
    }

    public List<SnmpUser> getSnmpWriteUsers() {
        return snmpWriteUsers;
    }

    public void setSnmpWriteUsers(List<SnmpUser> snmpWriteUsers) {
        this.snmpWriteUsers = snmpWriteUsers;
    }

    public Integer getSnmpPort() {
        return snmpPort;
    }

    public void setSnmpPort(Integer snmpPort) {
        this.snmpPort = snmpPort;
    }

    public SnmpVersion getSnmpVersion() {
        return snmpVersion;
    }

    public void setSnmpVersion(SnmpVersion snmpVersion) {
        this.snmpVersion = snmpVersion;
    }

    public SnmpStatus getSnmpStatus() {
        return snmpStatus;
    }

    public void setSnmpStatus(SnmpStatus snmpStatus) {
        this.snmpStatus = snmpStatus;
    }

    public boolean isReachableByIcmp() {
        return reachableByIcmp;
    }

    public void setReachableByIcmp(boolean reachableByIcmp) {
        this.reachableByIcmp = reachableByIcmp;
    }

    public boolean isReachableBySnmp() {
        return reachableBySnmp;
    }

    public void setReachableBySnmp(boolean reachableBySnmp) {
        this.reachableBySnmp = reachableBySnmp;
    }

    public boolean isDeviceSupported() {
        return deviceSupported;
    }

    public void setDeviceSupported(boolean deviceSupported) {
        this.deviceSupported = deviceSupported;
    }

    public String getHostAddress() {
        return host.getHostAddress();
    }

    public InetAddress getHost() {
        return host;
    }

    public SnmpRequest getSnmpRequest() {
        return snmpRequest;
    }

    /**
     * The SNMP operation running on this host, and with which credential.
     */
    public static class SnmpRequest {
        private volatile String currentOperation;
        private volatile SnmpUser currentUser;

        public String getCurrentOperation() {
            return currentOperation;
        }

        public SnmpUser getCurrentUser() {
            return currentUser;
        }

        public void set(String operation, SnmpUser user) {
            currentOperation = operation;
            currentUser = user;
        }
    }
}
