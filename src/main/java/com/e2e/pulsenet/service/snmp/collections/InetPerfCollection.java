/*
 * Collects INet radio performance data over SNMP: serial number, uptime, interfaces, transmit
 * power and status, and then either an access point's remotes and endpoints or a remote's own
 * signal readings. collectData drives the work and calls addRemote once for each populated remote
 * row. Results go into inherited state: single values onto device, attached radios into remotes
 * and endpoint rows into endpoints. The wlan0 MAC check is a gate, so serial number and uptime are
 * kept even when the rest of the collection is dropped.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.service.snmp.networkinterface.NetworkInterfaceHandleType;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.collections.AbstractCollection;
import com.e2e.stingray.snmp.model.EndpointEntry;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Inet specific performance data points
 *   # Remotes
 *   # Endpoints
 */
public class InetPerfCollection extends AbstractCollection {
    private static final Logger logger = LoggerFactory.getLogger(InetPerfCollection.class);

    public InetPerfCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }

    @Override
    public void collectData() {
        if (hasSnmpError()) {
            return;
        }

        device.setData(CoreDeviceData.SERIAL_NUMBER, snmp.findVarAsString("MDS-COMMON-MIB::mdsDeviceSerialNumber.0"));

        setUptime();

        // Handle INet specific properties
        List<NetworkInterface> networkInterfaces = new ArrayList<>();
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(NetworkInterfaceHandleType.INET_PERFORMANCE, device, snmpContext));
        // The device MAC comes from the first interface whose description is exactly wlan0. With
        // no such interface the value stays null and goes to checkMacAddress as null.
        String actualMacAddress = networkInterfaces.stream()
                .filter(i -> "wlan0".equals(i.getDataAsString(CoreDeviceData.DESCRIPTION)))
                .findFirst()
                .map(i -> i.getDataAsString(CoreDeviceData.MAC_ADDRESS))
                .orElse(null);

        // Stopping here leaves interfaces, role and radio data unset, while the serial number and
        // uptime stored above remain.
        if(!checkMacAddress(actualMacAddress)) {
            return;
        }

        device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
        device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());
        setInterfaceStats();

        device.setData(CoreDeviceData.ROLE, isAP ? "AccessPoint" : "Remote");

        device.setData(CoreDeviceData.TX_POWER,
                snmp.findVarAsLong("MDS-INET-COMMON-MIB::inetPInfoCurrentRFOutputPower.0"));
        device.setData(CoreDeviceData.DEVICE_STATUS,
                snmp.findVarAsString("MDS-INET-COMMON-MIB::inetPInfoDeviceStatus.0"));

        if (isAP) {
            device.setData(CoreDeviceData.CONN_REMOTES, snmp.findVarAsInt("MDS-INET-AP-MIB::mdsINetAPNumStations.0"));

            // Attached remotes, walked by index until no MAC address is returned
            int remoteIdx = 1;

            // Only the model string INet1 selects the MDS-INET-AP-MIB columns; any other model,
            // null included, reads the MDS-INET2-AP-MIB columns.
            String rmtMacOID = "INet1".equals(deviceModel) ?
                    "MDS-INET-AP-MIB::inetRemoteMACAddress" :  "MDS-INET2-AP-MIB::iNet2RemoteMACAddress";
            String rmtIpOID = "INet1".equals(deviceModel) ?
                    "MDS-INET-AP-MIB::inetRemoteIPAddress" :  "MDS-INET2-AP-MIB::iNet2RemoteIPAddress";
            String rmtStateOID = "INet1".equals(deviceModel) ?
                    "MDS-INET-AP-MIB::inetRemoteState" : "MDS-INET2-AP-MIB::iNet2RemoteState";

            String remoteMacAddress = snmp.findVarAsHexString(rmtMacOID+"."+ remoteIdx);
            // The walk ends at the first index with no MAC, so a gap stops it: if rows 1, 2 and 4
            // exist, only 1 and 2 are visited. An all-zero MAC does not end the walk, because
            // addRemote skips that row while the index still advances.
            while (remoteMacAddress != null) {
                addRemote(remotes, remoteIdx, remoteMacAddress, rmtIpOID, rmtStateOID);

                remoteIdx ++;
                remoteMacAddress = snmp.findVarAsHexString(rmtMacOID+"."+ remoteIdx);
            }

            // Endpoints come from the indexes the endpoint table reports rather than from a
            // counted walk. Each index adds one entry whose third field is left null.
            snmp.findIndexes("MDS-INET-AP-MIB::mdsINetEndpointTable").forEach(endpointIdx -> {
                String endpointIpAddress = snmp.findVarAsString ("MDS-INET-AP-MIB::inetEndpointIPAddress."+endpointIdx);
                String endpointMacAddress = snmp.findVarAsHexString("MDS-INET-AP-MIB::inetEndpointMACAddress." + endpointIdx);
                String endpointViaRemoteMacAddress = snmp.findVarAsHexString("MDS-INET-AP-MIB::inetViaRemoteMACAddress." + endpointIdx);

                endpoints.add(new EndpointEntry(endpointIpAddress, endpointMacAddress, null, endpointViaRemoteMacAddress));

            });
        }
        else {
            // On a remote, the predicate rejects zero readings for RSSI and SNR.
            device.setData(CoreDeviceData.RSSI, snmp.findVarAsInt("MDS-INET-STA-MIB::iNetStaRssi.0", i -> i != 0));
            device.setData(CoreDeviceData.SNR, snmp.findVarAsInt("MDS-INET-STA-MIB::iNetStaSNR.0", i-> i != 0));
        }
    }

    /**
     * Builds one child Device from the MAC, IP and state columns at remoteIdx and appends it to
     * the given list. The IP and state column names are the model-specific ones chosen by
     * collectData.
     */
    private void addRemote(List<Device> remotes, int remoteIdx, String macAddress, String rmtIpOID, String rmtStateOID) {

        if (macAddress.equals("00:00:00:00:00:00")) {
            // Skip entries with an all-zero MAC address
            return;
        }

        Device remote = new Device(null);
        remote.setData(CoreDeviceData.MAC_ADDRESS, macAddress);
        remote.setData(CoreDeviceData.IP_ADDRESS, snmp.findVarAsString(rmtIpOID + "."+remoteIdx));

        // Slot 0 is never used, because only states 1 to 3 pass the check below. For example,
        // state 2 stores Authenticated, while 0, 4 or a missing value leaves DEVICE_STATUS unset.
        String[] deviceStates = {"", "Not Connected","Authenticated", "Associated"};

        Integer deviceStateAsInt = snmp.findVarAsInt(rmtStateOID + "."+remoteIdx);
        if (deviceStateAsInt != null && deviceStateAsInt >= 1 && deviceStateAsInt <= 3) {
            remote.setData(CoreDeviceData.DEVICE_STATUS, deviceStates[deviceStateAsInt]);
        }
        remote.setData(CoreDeviceData.PARENT, deviceId);

        remotes.add(remote);
    }
}
