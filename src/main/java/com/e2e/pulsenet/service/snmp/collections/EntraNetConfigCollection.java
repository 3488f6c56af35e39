/*
 * Records an EntraNet access point's configuration and identity from SNMP, then builds one Device
 * record for each remote unit the AP reports and one endpoint entry for each row of its endpoint
 * database table. Serial number, model and role are written before the SNMP error check, so a
 * failed poll still leaves those identity fields. Remote records use the AP's MAC address plus
 * "::" plus the unit ID as their key. EntraNetPerfCollection uses the same key, so the
 * configuration and performance records for one remote match. Results go into the inherited
 * device, remotes and endpoints state, which collectData fills in a single pass.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.pulsenet.common.model.types.EntraNetDwellTime;
import com.e2e.pulsenet.common.model.types.MdsDataEncryption;
import com.e2e.pulsenet.common.model.types.MdsHttpAuthMode;
import com.e2e.pulsenet.common.model.types.MdsHttpMode;
import com.e2e.pulsenet.common.model.types.MdsSecurityInfo;
import com.e2e.pulsenet.service.snmp.networkinterface.NetworkInterfaceHandleType;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.networkinterface.InterfaceAdminStatus;
import com.e2e.stingray.core.data.model.networkinterface.InterfaceOperStatus;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterfaceType;
import com.e2e.stingray.core.data.model.snmp.SnmpStatus;
import com.e2e.stingray.snmp.SnmpVariable;
import com.e2e.stingray.snmp.collections.AbstractCollection;
import com.e2e.stingray.snmp.model.EndpointEntry;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EntraNetConfigCollection extends AbstractCollection {

    public EntraNetConfigCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }

    @Override
    public void collectData() {
        // These three fields are set ahead of hasSnmpError so that they are present whether or not
        // the rest of the poll succeeds.
        device.setData(CoreDeviceData.SERIAL_NUMBER, serialNumber);
        device.setData(CoreDeviceData.MODEL_NUMBER, "MDS EntraNet");
        device.setData(CoreDeviceData.ROLE, "AccessPoint");

        if (hasSnmpError()) {
            return;
        }

        // System Info
        device.setData(CoreDeviceData.NAME, snmp.findVarAsString("sysName.0"));
        device.setData(CoreDeviceData.DEVICE_LOCATION, snmp.findVarAsString("sysLocation.0"));
        device.setData(CoreDeviceData.DESCRIPTION, snmp.findVarAsString("sysDescr.0"));
        device.setData(CoreDeviceData.DEVICE_CONTACT, snmp.findVarAsString("sysContact.0"));

        /*
         * Configuration
         */
        DeviceCollectionUtils.setMdsSnmpMode(device, snmp, "MDS-ENTRANET-AP-MIB::entraNetSNMPMode.0");
        // image1Active is true only when the value reads exactly "2". Any other text, or a null
        // from a missing variable, makes it false and selects image 2 below.
        boolean image1Active = "2".equals(snmp.findVarAsString("MDS-ENTRANET-AP-MIB::entraNetVerActiveImage.1"));
        device.setData(CoreDeviceData.FIRMWARE_VERSION_IMAGE1, snmp.findVarAsString("MDS-ENTRANET-AP-MIB::entraNetVerAP.1"));
        device.setData(CoreDeviceData.FIRMWARE_VERSION_IMAGE2, snmp.findVarAsString("MDS-ENTRANET-AP-MIB::entraNetVerAP.2"));
        // For example, an entraNetVerActiveImage.1 value of "2" gives ACTIVE_FIRMWARE_IMAGE 1, and
        // FIRMWARE_VERSION copies the image 1 string.
        device.setData(CoreDeviceData.ACTIVE_FIRMWARE_IMAGE, image1Active ? 1 : 2);
        // Reads the image versions back from the device, so it must stay after the two setData
        // calls above.
        device.setData(CoreDeviceData.FIRMWARE_VERSION, image1Active ? device.getDataAsString(CoreDeviceData.FIRMWARE_VERSION_IMAGE1) : device.getDataAsString(CoreDeviceData.FIRMWARE_VERSION_IMAGE2));
        device.setData(CoreDeviceData.TX_POWER, snmp.findVarAsLong("MDS-ENTRANET-AP-MIB::entraNetRcRFOutputPower.0"));
        device.setData(MdsData.ENTRA_NET_DWELL_TIME, snmp.findEnumVar(EntraNetDwellTime.class, "MDS-ENTRANET-AP-MIB::entraNetRcDwellTime.0"));
        device.setData(CoreDeviceData.MAX_REMOTES, snmp.findVarAsInt("MDS-ENTRANET-AP-MIB::entraNetMaxRemotes.0"));
        // Counts every row found under the unit ID column, whatever that remote's state is; three
        // unit IDs give 3.
        device.setData(CoreDeviceData.CONN_REMOTES, snmp.findVars("MDS-ENTRANET-AP-MIB::entraNetRDBUnitID").size());
        device.setData(CoreDeviceData.VLAN_ENABLED, false);

        MdsSecurityInfo securityInfo = new MdsSecurityInfo();
        // Telnet is marked enabled only when the value equals 2. Objects.equals makes a missing
        // (null) value count as disabled instead of failing on unboxing.
        securityInfo.setData(CoreDeviceData.TELNET_ACCESS, Objects.equals(snmp.findVarAsInt("MDS-ENTRANET-SEC-MIB::entraNetSecurityTelnetAccess.0"), 2));
        securityInfo.setData(CoreDeviceData.SSH_ACCESS, false);
        securityInfo.setData(MdsData.MDS_HTTP_AUTH_MODE, snmp.findEnumVar(MdsHttpAuthMode.class, "MDS-ENTRANET-SEC-MIB::entraNetSecurityHttpAuthMode.0"));
        securityInfo.setData(MdsData.MDS_HTTP_MODE, snmp.findEnumVar(MdsHttpMode.class, "MDS-ENTRANET-SEC-MIB::entraNetSecurityHttpAccess.0"));
        device.setData(MdsData.SECURITY_INFO, securityInfo);

        device.setData(MdsData.DATA_ENCRYPTION, snmp.findEnumVar(MdsDataEncryption.class, "MDS-ENTRANET-SEC-MIB::entraNetSecurityEncryption.0"));

        /*
         * Network Interface
         */
        device.setData(CoreDeviceData.MANAGED_WITH_PARENT, true);

        List<NetworkInterface> networkInterfaces = new ArrayList<>();

        // Network Interfaces
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(NetworkInterfaceHandleType.ENTRANET_CONFIGURATION, device, snmpContext));

        device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
        device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());

        // The returned map is keyed by remote unit ID. Each value lists variables in the order of
        // the OID list given here: name at index 0, output power at 1, Ethernet port at 2. The
        // loop reads them by those positions, so any change to this list's order must be matched
        // there.
        Map<String, List<SnmpVariable>> varBinds =
                snmp.setValueAndGetOids("MDS-ENTRANET-REM-MIB::entraNetRemoteToManage.0",
                "MDS-ENTRANET-AP-MIB::entraNetRDBUnitID", Arrays.asList(
                "MDS-ENTRANET-REM-MIB::entraNetRemInfoName.0",
                "MDS-ENTRANET-REM-MIB::entraNetRemRadioOutputPower.0",
                "MDS-ENTRANET-REM-MIB::entraNetRemNetEthPort.0"));

        // idx pairs the nth map entry with row n of entraNetRDBState, so each remote's state
        // depends on the map's iteration order matching the table's row order.
        int idx = 1;
        for (Map.Entry<String, List<SnmpVariable>> e : varBinds.entrySet()) {
            String remoteUnitId = e.getKey();
            List<SnmpVariable> var = e.getValue();

            // For example, device MAC "00:11:22:33:44:55" and unit ID "5" give "00:11:22:33:44:55::5",
            // as in the performance collection. This string is also used as the remote's MAC
            // address and as its interface ID.
            String remoteSerialNum = deviceMacAddress + "::" + remoteUnitId;
            Device remote = new Device(remoteSerialNum);

            remote.setData(CoreDeviceData.SERIAL_NUMBER, remoteSerialNum);
            remote.setData(CoreDeviceData.MODEL_NUMBER, "MDS EntraNet");
            remote.setData(CoreDeviceData.ROLE, "Remote");
            // var can be null. The remote then gets an empty name and a null TX_POWER, and its
            // interface keeps no admin or oper status.
            remote.setData(CoreDeviceData.NAME, var != null ? var.get(0).toString() : "");
            remote.setData(CoreDeviceData.MAC_ADDRESS, remoteSerialNum);
            remote.setData(CoreDeviceData.SNMP_STATUS, SnmpStatus.STATUS_OK);
            // Post-increment: the first remote reads entraNetRDBState.1 and leaves idx at 2 for
            // the next one.
            remote.setData(CoreDeviceData.CONNECTION_STATUS, snmp.findVarAsString("MDS-ENTRANET-AP-MIB::entraNetRDBState." + idx++));
            remote.setData(CoreDeviceData.TX_POWER, var != null ? var.get(1).toLong() : null);

            NetworkInterface nwInterface = new NetworkInterface(remoteSerialNum);
            nwInterface.setData(CoreDeviceData.MAC_ADDRESS, remoteSerialNum);
            nwInterface.setData(CoreDeviceData.DESCRIPTION, "eth0");
            nwInterface.setData(CoreDeviceData.IANA_TYPE, "eth0");

            if (var != null) {
                // A port value of 2 sets both admin and oper status UP. Any other value sets both
                // DOWN.
                if (var.get(2).toInt()== 2) {
                    nwInterface.setData(CoreDeviceData.ADMIN_STATUS, InterfaceAdminStatus.UP);
                    nwInterface.setData(CoreDeviceData.OPER_STATUS, InterfaceOperStatus.UP);
                } else {
                    nwInterface.setData(CoreDeviceData.ADMIN_STATUS, InterfaceAdminStatus.DOWN);
                    nwInterface.setData(CoreDeviceData.OPER_STATUS, InterfaceOperStatus.DOWN);
                }
            }
            nwInterface.setData(CoreDeviceData.IS_BACKUP, false);
            nwInterface.setData(CoreDeviceData.IF_TYPE, NetworkInterfaceType.ETHERNET);
            remote.setData(CoreDeviceData.NETWORK_INTERFACES, Arrays.asList(nwInterface));

            // These firmware OIDs have fixed indexes, so every remote gets the same two versions.
            // The active image reuses the AP's image1Active flag instead of a per-remote value.
            remote.setData(CoreDeviceData.FIRMWARE_VERSION_IMAGE1, snmp.findVarAsString("MDS-ENTRANET-AP-MIB::entraNetVerRemote.1"));
            remote.setData(CoreDeviceData.FIRMWARE_VERSION_IMAGE2, snmp.findVarAsString("MDS-ENTRANET-AP-MIB::entraNetVerRemote.2"));
            remote.setData(CoreDeviceData.ACTIVE_FIRMWARE_IMAGE, image1Active ? 1 : 2);
            remote.setData(CoreDeviceData.FIRMWARE_VERSION, image1Active ? remote.getDataAsString(CoreDeviceData.FIRMWARE_VERSION_IMAGE1) : remote.getDataAsString(CoreDeviceData.FIRMWARE_VERSION_IMAGE2));

            remote.setData(CoreDeviceData.LAST_POLL_TIME, now);
            remote.setData(CoreDeviceData.LAST_CONFIG_POLL_TIME, now);
            // Links the remote to the AP through the inherited deviceId and stamps it with the
            // same poll time as the AP.
            remote.setData(CoreDeviceData.PARENT, deviceId);
            remote.setData(CoreDeviceData.MANAGED_WITH_PARENT, true);

            remotes.add(remote);
        }

        // Each endpoint's via-remote value is prefixed the same way as the remote serials above.
        // For example, a via-remote value of "5" becomes the AP MAC plus "::5", matching the
        // remote built for unit ID 5. The third EndpointEntry argument is passed as null.
        snmp.findIndexes("MDS-ENTRANET-AP-MIB::entraNetWnEndpointDatabaseTable").forEach(endpointIdx -> {
            String endpointIpAddress = snmp.findVarAsString("MDS-ENTRANET-AP-MIB::entraNetEpDBIPAddress." + endpointIdx);
            String endpointMacAddress = snmp.findVarAsString("MDS-ENTRANET-AP-MIB::entraNetEpDBMACAddress." + endpointIdx);
            String endpointViaRemoteMacAddress = deviceMacAddress+ "::" + snmp.findVarAsString("MDS-ENTRANET-AP-MIB::entraNetEpDBViaRemote." + endpointIdx);
            endpoints.add(new EndpointEntry(endpointIpAddress, endpointMacAddress, null, endpointViaRemoteMacAddress));
        });
    }
}
