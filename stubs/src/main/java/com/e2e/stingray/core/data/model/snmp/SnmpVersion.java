// Stand-in for the platform: an SNMP protocol version.
package com.e2e.stingray.core.data.model.snmp;

public enum SnmpVersion {
    V1, V2c, V3
}
