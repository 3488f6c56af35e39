// Stand-in for the platform: an SNMPv3 authentication protocol.
package com.e2e.stingray.snmp.security;

public enum AuthProtocol {
    MD5, SHA;

    /**
     * The protocol of this name, or null.
     */
    public static AuthProtocol get(String name) {
        for (AuthProtocol protocol : values()) {
            if (protocol.name().equals(name)) {
                return protocol;
            }
        }
        return null;
    }
}
