// Stand-in for the platform: an SNMP credential; its security name is the community (V1, V2c) or the user name (V3).
package com.e2e.stingray.snmp.security;

import java.io.Serializable;

public abstract class SnmpUser implements Serializable {

    private String id;
    private final int port;

    protected SnmpUser(String id, int port) {
        this.id = id;
        this.port = port;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPort() {
        return port;
    }

    public abstract String getSecurityName();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getSecurityName() + "]";
    }
}
