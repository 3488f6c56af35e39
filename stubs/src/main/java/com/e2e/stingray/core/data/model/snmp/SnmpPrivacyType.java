// Stand-in for the platform: the privacy protocol of an SNMPv3 user.
package com.e2e.stingray.core.data.model.snmp;

public enum SnmpPrivacyType {
    NONE, DES, DES3, AES128
}
