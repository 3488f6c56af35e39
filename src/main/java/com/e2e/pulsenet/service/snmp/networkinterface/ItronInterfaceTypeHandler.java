/*
 * Sets every interface's IF_TYPE to OTHER, ignoring both the SNMP context and the ifDescr, so
 * these interfaces are never told apart by name or VLAN.
 */
package com.e2e.pulsenet.service.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterfaceType;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfacePropertyHandler;
import com.e2e.stingray.snmp.pipeline.SnmpContext;

public class ItronInterfaceTypeHandler extends NetworkInterfacePropertyHandler {

    public ItronInterfaceTypeHandler() {
        // need no arg constructor
    }

    @Override
    public void execute(SnmpContext snmpContext, NetworkInterface networkInterface) {
        networkInterface.setData(CoreDeviceData.IF_TYPE, NetworkInterfaceType.OTHER);
    }

}
