/*
 * Records an EntraNet access point's performance data: uptime, network interfaces and their
 * statistics, then a per-remote record with connection state, availability and RSSI. Identity
 * fields are set before the SNMP error check, as in the configuration collection. Each remote is
 * keyed by the AP's MAC address plus "::" plus its unit ID, the same as in
 * EntraNetConfigCollection, so both collections update the same remote.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.common.model.types.EntraNetConnectionStatus;
import com.e2e.pulsenet.service.snmp.networkinterface.NetworkInterfaceHandleType;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.snmp.SnmpStatus;
import com.e2e.stingray.snmp.SnmpVariable;
import com.e2e.stingray.snmp.collections.AbstractCollection;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class EntraNetPerfCollection extends AbstractCollection {

    public EntraNetPerfCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }

    @Override
    public void collectData() {
        // Written before hasSnmpError so that a failed poll still leaves serial, model and role on
        // the device.
        device.setData(CoreDeviceData.SERIAL_NUMBER, serialNumber);
        device.setData(CoreDeviceData.MODEL_NUMBER, "MDS EntraNet");
        device.setData(CoreDeviceData.ROLE, "AccessPoint");

        if (hasSnmpError()) {
            return;
        }

        /*
         * Performance
         */
        setUptime();

        List<NetworkInterface> networkInterfaces = new ArrayList<>();
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(NetworkInterfaceHandleType.ENTRANET_PERFORMANCE, device, snmpContext));

        device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
        device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());

        setInterfaceStats();

        // Each map value holds one variable, the RSSI, keyed by remote unit ID.
        Map<String, List<SnmpVariable>> varBinds =
                snmp.setValueAndGetOids("MDS-ENTRANET-REM-MIB::entraNetRemoteToManage.0",
                "MDS-ENTRANET-AP-MIB::entraNetRDBUnitID", Arrays.asList(
                "MDS-ENTRANET-REM-MIB::entraNetRemStatsRSSI.0"));

        // idx pairs the nth map entry with entraNetRDBState row n, starting from row 1.
        int idx = 1;
        for (Map.Entry<String, List<SnmpVariable>> e : varBinds.entrySet()) {
            String remoteUnitId = e.getKey();
            List<SnmpVariable> var = e.getValue();

            String remoteSerialNum = deviceMacAddress + "::" + remoteUnitId;
            Device remote = new Device(remoteSerialNum);
            remote.setData(CoreDeviceData.SERIAL_NUMBER, remoteSerialNum);
            remote.setData(CoreDeviceData.ROLE, "Remote");
            remote.setData(CoreDeviceData.MAC_ADDRESS, remoteSerialNum);

            remote.setData(CoreDeviceData.UPTIME, device.getDataAsNumber(CoreDeviceData.UPTIME));
            remote.setData(CoreDeviceData.SNMP_STATUS, SnmpStatus.STATUS_OK);

            EntraNetConnectionStatus entraNetRDBState = snmp.findEnumVar(EntraNetConnectionStatus.class, "MDS-ENTRANET-AP-MIB::entraNetRDBState." + idx++);
            remote.setData(CoreDeviceData.CONNECTION_STATUS, entraNetRDBState);
            // Availability is 100 only for CONNECTED. Any other status, or a null from a missing
            // variable, gives 0 and sets AVAILABLE to false.
            double availability = entraNetRDBState == EntraNetConnectionStatus.CONNECTED ? 100.0 : 0.0;
            remote.setData(CoreDeviceData.AVAILABILITY, availability);
            remote.setData(CoreDeviceData.AVAILABLE, availability > 0.0);

            if (var != null) {
                double rssi = var.get(0).toDouble();
                // An RSSI of exactly 0.0 counts as no reading and is not stored. A null var also
                // leaves RSSI unset.
                if (rssi != 0.0) {
                    remote.setData(CoreDeviceData.RSSI, rssi);
                }
            }

            remote.setData(CoreDeviceData.LAST_POLL_TIME, now);
            remotes.add(remote);
        }
    }
}
