/*
 * Collects performance data for an Intrepid backhaul radio: uptime, RSSI, interfaces with their
 * MAC addresses and descriptions, and interface statistics. The role is set first, and uptime and
 * RSSI are stored before the MAC check, so they survive when that check fails and the interface
 * data is skipped.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.service.snmp.networkinterface.NetworkInterfaceHandleType;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.util.List;

public class IntrepidPerfCollection extends IntrepidCollection {

    public IntrepidPerfCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }

    @Override
    public void collectData() {
        device.setData(CoreDeviceData.ROLE, "Backhaul");
        if (hasSnmpError()) {
            return;
        }

        setUptime();

        // RSSI; a zero reading is treated as no value
        device.setData(CoreDeviceData.RSSI, snmp.findVarAsInt("1.3.6.1.4.1.29612.1000.1.5.9.1.0", i -> i!= 0));

        List<NetworkInterface> networkInterfaces = getInterfaces(
                DeviceCollectionUtils.handleNetworkInterface(NetworkInterfaceHandleType.INTREPID_PERFORMANCE, device, snmpContext));

        // The sysObjectID is read here only to drive the MNI handling in setMacAndDescription.
        String actualMacAddress = setMacAndDescription(networkInterfaces, snmp.findVarAsString("sysObjectID.0"));
        if (!checkMacAddress(actualMacAddress)) {
            return;
        }

        device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
        device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());

        setInterfaceStats();
    }
}
