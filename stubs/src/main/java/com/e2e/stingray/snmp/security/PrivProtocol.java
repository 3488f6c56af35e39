// Stand-in for the platform: an SNMPv3 privacy protocol.
package com.e2e.stingray.snmp.security;

import com.e2e.stingray.core.data.model.snmp.SnmpPrivacyType;

public enum PrivProtocol {
    DES, DES3, AES128;

    /**
     * The protocol of this privacy type, or null for none.
     */
    public static PrivProtocol get(SnmpPrivacyType type) {
        for (PrivProtocol protocol : values()) {
            if (type != null && protocol.name().equals(type.name())) {
                return protocol;
            }
        }
        return null;
    }
}
