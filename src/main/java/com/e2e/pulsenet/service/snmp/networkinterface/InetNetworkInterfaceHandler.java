/*
 * Decides whether an interface is processed by matching its ifDescr against eth, msd and wlan
 * patterns. For INet2 devices whose VLAN status reads 2, the patterns also cover the management
 * and data VLAN IDs read over SNMP.
 */
package com.e2e.pulsenet.service.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.snmp.networkinterface.InterfaceHandleType;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfaceHandler;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;

public class InetNetworkInterfaceHandler extends NetworkInterfaceHandler {

  public InetNetworkInterfaceHandler( InterfaceHandleType interfaceHandleType, Device device, SnmpContext snmpContext ) {
    super( interfaceHandleType, device, snmpContext );
  }

  @Override
  protected boolean needToProcessCurrentNetworkInterfaceDependOnDevice() {
    final SnmpFunctor snmp = (SnmpFunctor) snmpContext.get( "snmp" );

    // The placeholder keeps the array at five patterns when no VLAN IDs are read; the two extra
    // entries then become bogusId.*.
    String vlanMgmtId = "bogusId";
    String vlanDataId = "bogusId";
    if ("INet2".equals(snmpContext.get("deviceModel"))) {
        final Integer inetNcVlanStatus = snmp.findVarAsInt("MDS-INET-COMMON-MIB::inetNcVlanStatus.0");
        // The null check avoids unboxing a status variable that was not found.
        if (inetNcVlanStatus != null && (inetNcVlanStatus == 2)) { // enable
            // If a lookup here returns null, string concatenation below turns it into the pattern
            // null.*.
            vlanMgmtId = snmp.findVarAsString("MDS-INET-COMMON-MIB::inetNcVlanMgmtID.0");
            vlanDataId = snmp.findVarAsString("MDS-INET-COMMON-MIB::inetNcVlanDataID.0");
        }
    }

    final String[] includeInterfaces = {"eth.*", "msd.*", "wlan.*", vlanMgmtId+".*", vlanDataId+".*"};
    return matchInterfaceByIfDescr(includeInterfaces);
  }
}
