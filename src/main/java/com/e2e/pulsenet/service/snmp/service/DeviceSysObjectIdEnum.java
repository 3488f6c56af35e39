/*
 * Maps an SNMP sysObjectID string to a device type, a cellular hang-up OID and a
 * regular-expression string for serial-number OIDs, with one constant per supported device.
 * getMatchingEnum finds a constant by exact sysObjectID, and getAllSysObjectIds lists every ID in
 * declaration order.
 */
package com.e2e.pulsenet.service.snmp.service;

import java.util.ArrayList;
import java.util.List;

public enum DeviceSysObjectIdEnum {
    WIYZ_GATEWAY("1.3.6.1.4.1.4130.2.1.6", "WiYZGateway", "1.3.6.1.4.1.4130.2.1.6.2.201",
                    "^1\\.3\\.6\\.1\\.4\\.1\\.4130\\.2\\.1\\.6\\.2\\.3(.0)?$");

    private String sysObjectId;
    private String deviceType;
    private String cellularHangupOid;
    private String serialNumberOidPattern;

    DeviceSysObjectIdEnum(final String _sysObjectId, final String _deviceType, final String _cellularHangupOid, final String _serialNumberOidPattern) {
        this.sysObjectId = _sysObjectId;
        this.deviceType = _deviceType;
        this.cellularHangupOid = _cellularHangupOid;
        this.serialNumberOidPattern = _serialNumberOidPattern;
    }

    /**
     * @return the first matching enum or null
     */
    public static DeviceSysObjectIdEnum getMatchingEnum(final String sysObjectId) {
        for(final DeviceSysObjectIdEnum em : DeviceSysObjectIdEnum.values()) {
            // This is an exact, case-sensitive string match. A null argument matches nothing,
            // because equals is called on the constant's non-null ID.
            if (em.getSysObjectId().equals(sysObjectId)) {
                return em;
            }
        }
        // No match returns null rather than throwing, so callers must check the result.
        return null;
    }

    public String getDeviceType() {
        return this.deviceType;
    }
    public String getSysObjectId() {
        return this.sysObjectId;
    }
    public String getCellularHangupOid() {
        return this.cellularHangupOid;
    }
    public String getSerialNumberOidPattern() {
        return this.serialNumberOidPattern;
    }

    /**
     * @return List of all sysObjectOids
     */
    public static List<String> getAllSysObjectIds() {
        // The list is sized to the constant count and built fresh on each call, so a caller may
        // modify it without affecting other callers.
        final List<String> allSysObjectIds = new ArrayList<>(values().length);
        for(final DeviceSysObjectIdEnum deviceSysObjectIdEnum: DeviceSysObjectIdEnum.values()) {
            allSysObjectIds.add(deviceSysObjectIdEnum.getSysObjectId());
        }
        return allSysObjectIds;
    }

}
