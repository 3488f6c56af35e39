// Stand-in for the platform: a configured SNMPv3 user, known to devices by its id.
package com.e2e.stingray.core.data.model.snmp;

import java.io.Serializable;

public class SnmpV3User implements Serializable {

    private String id;
    private String userName;
    private SnmpAuthType authType = SnmpAuthType.NONE;
    private String authPassword;
    private SnmpPrivacyType privacyType = SnmpPrivacyType.NONE;
    private String privacyPassword;
    private boolean read;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public SnmpAuthType getAuthType() {
        return authType;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public SnmpPrivacyType getPrivacyType() {
        return privacyType;
    }

    public String getPrivacyPassword() {
        return privacyPassword;
    }

    public boolean isRead() {
        return read;
    }
}
