// Stand-in for the platform: a configured SNMP community.
package com.e2e.stingray.core.data.model.snmp;

import java.io.Serializable;

public class SnmpCommunity implements Serializable {

    private String community;
    private boolean read;

    public String getCommunity() {
        return community;
    }

    public boolean isRead() {
        return read;
    }
}
