// Stand-in for the platform: an SNMP V1 or V2c community credential.
package com.e2e.stingray.snmp.security;

import com.e2e.stingray.core.data.model.snmp.SnmpVersion;

public class SnmpCommunityUser extends SnmpUser {

    private final String community;
    private final SnmpVersion version;

    public SnmpCommunityUser(String community, SnmpVersion version, int port) {
        super(community, port);
        this.community = community;
        this.version = version;
    }

    public SnmpVersion getVersion() {
        return version;
    }

    @Override
    public String getSecurityName() {
        return community;
    }
}
