/*
 * Collects configuration data for an Itron collection point. After fixing role and model, it
 * gathers interfaces and takes the ifIndex 1 address as the device MAC. When checkMacAddress
 * accepts that MAC, it stores the interfaces along with the system-group name, location,
 * description and contact.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.service.snmp.networkinterface.NetworkInterfaceHandleType;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ItronConfigCollection extends ItronCollection {

    public ItronConfigCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }

    @Override
    public void collectData() {
        // Role and model are fixed values set before the error check, so they are present even
        // when SNMP fails.
        device.setData(CoreDeviceData.ROLE, "CollectionPoint");
        device.setData(CoreDeviceData.MODEL_NUMBER, "Itron");

        if (hasSnmpError()) {
            return;
        }

        List<NetworkInterface> networkInterfaces = new ArrayList<>();
        networkInterfaces.addAll(
                DeviceCollectionUtils.handleNetworkInterface(NetworkInterfaceHandleType.ITRON_CONFIGURATION, device, snmpContext));

        String actualMacAddress =setMacAndDescription(networkInterfaces);
        // A rejected MAC stops collection before interfaces or system fields are stored.
        if (!checkMacAddress(actualMacAddress)) {
            return;
        }

        device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
        device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());

        device.setData(CoreDeviceData.NAME, snmp.findVarAsString("sysName.0"));
        device.setData(CoreDeviceData.DEVICE_LOCATION, snmp.findVarAsString("sysLocation.0"));
        device.setData(CoreDeviceData.DESCRIPTION, snmp.findVarAsString("sysDescr.0"));
        device.setData(CoreDeviceData.DEVICE_CONTACT, snmp.findVarAsString("sysContact.0"));
    }
}
