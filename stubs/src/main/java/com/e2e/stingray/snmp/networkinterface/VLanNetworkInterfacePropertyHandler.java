// Stand-in for the platform: types interfaces of devices that may carry VLANs.
package com.e2e.stingray.snmp.networkinterface;

import com.e2e.stingray.core.data.model.networkinterface.NetworkInterfaceType;

import java.util.Arrays;
import java.util.Objects;

public abstract class VLanNetworkInterfacePropertyHandler extends NetworkInterfacePropertyHandler {

    /**
     * With VLANs enabled (status 2), the management VLAN's interface is ETHERNET and the data
     * VLAN's is WIRELESS, matched by description prefix; otherwise eth0 is ETHERNET and the radio
     * names are WIRELESS.
     */
    protected NetworkInterfaceType getInterfaceType(String ifDescr, String vlanStatusOid, String vlanMgmtIdOid, String vlanDataIdOid) {
        if (ifDescr != null && Objects.equals(snmp.findVarAsInt(vlanStatusOid), 2)) {
            String mgmtId = snmp.findVarAsString(vlanMgmtIdOid);
            String dataId = snmp.findVarAsString(vlanDataIdOid);
            if (mgmtId != null && ifDescr.startsWith(mgmtId)) {
                return NetworkInterfaceType.ETHERNET;
            }
            if (dataId != null && ifDescr.startsWith(dataId)) {
                return NetworkInterfaceType.WIRELESS;
            }
        }
        return getCommonNetworkInterfaceType(ifDescr, Arrays.asList("eth0", "eth1"), Arrays.asList("msd0", "wlan0", "radio0"));
    }
}
