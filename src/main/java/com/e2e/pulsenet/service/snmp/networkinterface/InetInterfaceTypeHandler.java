/*
 * Chooses how to type an interface from the deviceModel in the SNMP context. INet2 devices go
 * through the VLAN-aware getInterfaceType with the MDS-INET VLAN status, management-ID and data-ID
 * variables. Every other model goes through the common name-list lookup, with eth0 in one list and
 * msd0 and wlan0 in the other. Either result is stored as IF_TYPE.
 */
package com.e2e.pulsenet.service.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterfaceType;
import com.e2e.stingray.snmp.networkinterface.VLanNetworkInterfacePropertyHandler;
import com.e2e.stingray.snmp.pipeline.SnmpContext;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class InetInterfaceTypeHandler extends VLanNetworkInterfacePropertyHandler {

    public InetInterfaceTypeHandler() {
        // need no arg constructor
    }

    @Override
    public void execute(SnmpContext snmpContext, NetworkInterface networkInterface) {
        final String deviceModel = snmpContext.getAsString("deviceModel");
        final String ifDescr = getIfDescription(snmpContext);

        final NetworkInterfaceType type;
        // StringUtils.equals is null-safe, so a context without deviceModel takes the else branch
        // instead of throwing.
        if (StringUtils.equals(deviceModel, "INet2")) {
            type = getInterfaceType(ifDescr,
                "MDS-INET-COMMON-MIB::inetNcVlanStatus.0",
                "MDS-INET-COMMON-MIB::inetNcVlanMgmtID.0",
                "MDS-INET-COMMON-MIB::inetNcVlanDataID.0");
        } else {
            type = getCommonNetworkInterfaceType(ifDescr, Arrays.asList("eth0"), Arrays.asList("msd0", "wlan0"));
        }

        networkInterface.setData(CoreDeviceData.IF_TYPE, type);
    }
}
