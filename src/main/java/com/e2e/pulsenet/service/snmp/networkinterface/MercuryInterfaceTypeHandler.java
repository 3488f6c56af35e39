/*
 * Types each interface through the inherited VLAN-aware getInterfaceType, giving it the ifDescr
 * plus the names of the MERCURY-COMMON-MIB variables for VLAN enable, management VLAN and data
 * VLAN, and stores the result as IF_TYPE.
 */
package com.e2e.pulsenet.service.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.networkinterface.VLanNetworkInterfacePropertyHandler;
import com.e2e.stingray.snmp.pipeline.SnmpContext;

public class MercuryInterfaceTypeHandler extends VLanNetworkInterfacePropertyHandler {

    public MercuryInterfaceTypeHandler() {
        // need no arg constructor
    }

    @Override
    public void execute(SnmpContext snmpContext, NetworkInterface networkInterface) {
        networkInterface.setData(CoreDeviceData.IF_TYPE,
                getInterfaceType(getIfDescription(snmpContext),
                        "MERCURY-COMMON-MIB::vlanEnable.0",
                        "MERCURY-COMMON-MIB::vlanManagement.0",
                        "MERCURY-COMMON-MIB::vlanData.0"));
    }

}
