// Stand-in for the platform: an enabled or disabled setting.
package com.e2e.stingray.core.data.model.snmp.data;

public enum EnabledStatus {
    DISABLED, ENABLED
}
