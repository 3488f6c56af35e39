// Stand-in for the platform: the outcome of polling a device.
package com.e2e.stingray.core.data.model.snmp;

public enum SnmpStatus {
    STATUS_OK, STATUS_WARN, STATUS_ERROR, STATUS_MAC_DOES_NOT_MATCH, STATUS_MAC_NOT_FOUND
}
