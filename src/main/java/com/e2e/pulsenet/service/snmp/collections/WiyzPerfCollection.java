/*
 * Reads a WiYZ access point's runtime state over SNMP: uptime, device status, four authorization
 * flags, Ethernet port status, and the network interfaces built with the performance handle type,
 * then interface statistics. As in the configuration collection, the role is set before the SNMP
 * error check, so a failed device records AccessPoint and nothing more.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.pulsenet.service.snmp.networkinterface.NetworkInterfaceHandleType;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.snmp.data.EnabledStatus;
import com.e2e.stingray.snmp.collections.AbstractCollection;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * SNMP collection for WiYZ access point performance.
 */
public class WiyzPerfCollection extends AbstractCollection {

    public WiyzPerfCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }

    @Override
    public void collectData() {
        device.setData(CoreDeviceData.ROLE, "AccessPoint");
        if (hasSnmpError()) {
            return;
        }
        setUptime();

        device.setData(CoreDeviceData.DEVICE_STATUS, snmp.findVarAsString("WIYZ-COMMON-MIB::deviceStatus.0"));
        // Each authorization flag is true only when the integer read equals 2; a null read or any
        // other value gives false.
        device.setData(MdsData.MESH_AUTHORIZED, Objects.equals(snmp.findVarAsInt("WIYZ-COMMON-MIB::meshAuthorized.0"), 2));
        device.setData(MdsData.WIFI_AUTHORIZED, Objects.equals(snmp.findVarAsInt("WIYZ-COMMON-MIB::wifiAuthorized.0"), 2));
        device.setData(MdsData.ENET_AUTHORIZED, Objects.equals(snmp.findVarAsInt("WIYZ-COMMON-MIB::enetAuthorized.0"), 2));
        device.setData(MdsData.CELL_AUTHORIZED, Objects.equals(snmp.findVarAsInt("WIYZ-COMMON-MIB::cellAuthorized.0"), 2));
        device.setData(MdsData.ETHERNET_PORT_STATUS, snmp.findEnumVar(EnabledStatus.class, "WIYZ-COMMON-MIB::ethernetPortStatus.0"));

        List<NetworkInterface> networkInterfaces = new ArrayList<>();
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(NetworkInterfaceHandleType.WIYZ_PERFORMANCE, device, snmpContext));
        device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
        device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());

        // Interface statistics are gathered last, after NETWORK_INTERFACES and its count have been
        // stored on the device.
        setInterfaceStats();
    }
}
