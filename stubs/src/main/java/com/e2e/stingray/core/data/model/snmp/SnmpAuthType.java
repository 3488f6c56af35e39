// Stand-in for the platform: the authentication protocol of an SNMPv3 user.
package com.e2e.stingray.core.data.model.snmp;

public enum SnmpAuthType {
    NONE, MD5, SHA
}
