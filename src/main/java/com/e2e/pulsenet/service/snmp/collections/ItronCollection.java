/*
 * Serves as the base for Itron collections and supplies one interface helper. setMacAndDescription
 * stores each interface's physical address and a description equal to its ifIndex, and returns the
 * address of ifIndex 1 as the device MAC.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.collections.AbstractCollection;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class ItronCollection extends AbstractCollection {

    public ItronCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }
    /**
     * ifDescr numeric
     * Mac address from ifPhysAddress.
     */
    protected String setMacAndDescription(List<NetworkInterface> networkInterfaces) {
        String actualMacAddress = null;
        for (NetworkInterface networkInterface : networkInterfaces) {
            int interfaceIdx = networkInterface.getDataAsInteger(CoreDeviceData.IF_INDEX);

            String ifMac = snmp.findVarAsHexString("ifPhysAddress."+interfaceIdx);
            if(StringUtils.isBlank(ifMac)) {
                // A blank or missing address becomes a single space, so interface 1 with no
                // address yields a space rather than null.
                ifMac = " ";
            }
            // The description is the index as text; for example, ifIndex 7 gives 7.
            String ifDescription = String.valueOf(interfaceIdx);

            // The device MAC address is taken from interface 1
            if (interfaceIdx == 1) {
                actualMacAddress = ifMac;
            }

            networkInterface.setData(CoreDeviceData.MAC_ADDRESS, ifMac);
            networkInterface.setData(CoreDeviceData.DESCRIPTION, ifDescription);
        }

        // The result is null only when no interface has ifIndex 1.
        return actualMacAddress;
    }
}
