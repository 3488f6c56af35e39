/*
 * Sets each interface's IF_TYPE from its ifDescr through the inherited
 * getCommonNetworkInterfaceType, passing one name list holding eth0 and a second holding radio0
 * and wlan0.
 */
package com.e2e.pulsenet.service.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfacePropertyHandler;
import com.e2e.stingray.snmp.pipeline.SnmpContext;

import java.util.Arrays;

public class EntraNetInterfaceTypeHandler extends NetworkInterfacePropertyHandler {

    public EntraNetInterfaceTypeHandler() {
        // need no arg constructor
    }

    @Override
    public void execute(SnmpContext snmpContext, NetworkInterface networkInterface) {
        networkInterface.setData(CoreDeviceData.IF_TYPE,
                getCommonNetworkInterfaceType(getIfDescription(snmpContext), Arrays.asList("eth0"), Arrays.asList("radio0", "wlan0")));
    }

}
