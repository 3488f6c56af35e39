// Stand-in for the platform: the variables of a forwarded notification trap, each under the enterprise OID, with the event data it carries.
package com.e2e.stingray.snmp.trap;

import com.e2e.stingray.core.data.model.device.DeviceData;
import com.e2e.stingray.core.data.model.event.CoreEventData;

public enum SnmpTrapOid {
    MESSAGE(1, CoreEventData.MESSAGE),
    OBJECT_IP(2, new DeviceData("objectIp")),
    OBJECT_SERIAL(3, new DeviceData("objectSerial")),
    SERVICE(4, new DeviceData("service")),
    RULE(5, new DeviceData("rule")),
    OBJECT_ID(6, new DeviceData("objectId")),
    OBJECT_NAME(7, new DeviceData("objectName")),
    SEVERITY(8, new DeviceData("severity")),
    HOST_NAME(9, new DeviceData("hostName")),
    HOST_IP(10, new DeviceData("hostIp")),
    URL(11, new DeviceData("url")),
    DATE_TIME(12, new DeviceData("dateTime"));

    private final int subId;
    private final DeviceData data;

    SnmpTrapOid(int subId, DeviceData data) {
        this.subId = subId;
        this.data = data;
    }

    public String getOid(String enterpriseOid) {
        return enterpriseOid + ".1." + subId;
    }

    public DeviceData getData() {
        return data;
    }
}
