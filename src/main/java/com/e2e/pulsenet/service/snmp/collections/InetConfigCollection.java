/*
 * Records the configuration of an iNET radio from SNMP after confirming, through checkMacAddress,
 * the MAC address of its "wlan0" interface. Unlike the EntraNet collections, it writes nothing
 * before the SNMP error check. If the MAC check fails, it stops with only the serial number
 * recorded. Role, model and several OIDs depend on the inherited isAP and deviceModel values.
 * Fields only an access point has are read only when isAP is true; otherwise the device mode is
 * read instead.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.pulsenet.common.model.types.INetBeaconPeriod;
import com.e2e.pulsenet.common.model.types.INetDeviceMode;
import com.e2e.pulsenet.common.model.types.INetDwellTime;
import com.e2e.pulsenet.common.model.types.INetStationDataRate;
import com.e2e.pulsenet.common.model.types.MdsDataEncryption;
import com.e2e.pulsenet.common.model.types.MdsHttpMode;
import com.e2e.pulsenet.common.model.types.MdsSecurityInfo;
import com.e2e.pulsenet.service.snmp.networkinterface.NetworkInterfaceHandleType;
import com.e2e.stingray.common.util.EnumUtils;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.collections.AbstractCollection;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InetConfigCollection extends AbstractCollection {

    private static final Logger logger = LoggerFactory.getLogger(InetConfigCollection.class);

    public InetConfigCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }

    @Override
    public void collectData() {
        // Returning here leaves every device field unset by this collection, including the serial
        // number.
        if (hasSnmpError()) {
            return;
        }

        device.setData(CoreDeviceData.SERIAL_NUMBER, snmp.findVarAsString("MDS-COMMON-MIB::mdsDeviceSerialNumber.0"));

        // fetch network interface
        List<NetworkInterface> networkInterfaces = new ArrayList<>();
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(NetworkInterfaceHandleType.INET_CONFIGURATION, device, snmpContext));

        // The wlan0 interface's MAC address, or null when no interface has that description. The
        // first match wins if there are several.
        String actualMacAddress = networkInterfaces.stream()
                .filter(i -> "wlan0".equals(i.getDataAsString(CoreDeviceData.DESCRIPTION)))
                .findFirst()
                .map(i -> i.getDataAsString(CoreDeviceData.MAC_ADDRESS))
                .orElse(null);

        // A failed check returns before the interfaces are stored on the device, so only the
        // serial number set above remains.
        if (!checkMacAddress(actualMacAddress)) {
            return;
        }

        device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
        device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());

        // set system info
        device.setData(CoreDeviceData.NAME, snmp.findVarAsString("sysName.0"));
        device.setData(CoreDeviceData.DEVICE_LOCATION, snmp.findVarAsString("sysLocation.0"));
        device.setData(CoreDeviceData.DESCRIPTION, snmp.findVarAsString("sysDescr.0"));
        device.setData(CoreDeviceData.DEVICE_CONTACT, snmp.findVarAsString("sysContact.0"));

        device.setData(CoreDeviceData.ROLE, isAP ? "AccessPoint" : "Remote");
        // Only an exact "INet1" gives "MDS iNET 900". Any other deviceModel, including null, gives
        // "MDS iNET-II 900".
        device.setData(CoreDeviceData.MODEL_NUMBER, "INet1".equals(deviceModel) ? "MDS iNET 900" : "MDS iNET-II 900");

        // configuration
        DeviceCollectionUtils.setMdsSnmpMode(device, snmp, "MDS-INET-SEC-MIB::iNetSecSnmpMode.0");
        device.setData(CoreDeviceData.FIRMWARE_VERSION, snmp.findVarAsString("MDS-COMMON-MIB::mdsDeviceFirmwareVersion.0"));
        device.setData(CoreDeviceData.FIRMWARE_VERSION_IMAGE1, snmp.findVarAsString("MDS-COMMON-MIB::mdsRpgImage1Firmware.0"));
        device.setData(CoreDeviceData.FIRMWARE_VERSION_IMAGE2, snmp.findVarAsString("MDS-COMMON-MIB::mdsRpgImage2Firmware.0"));
        device.setData(CoreDeviceData.ACTIVE_FIRMWARE_IMAGE, snmp.findVarAsInt("MDS-COMMON-MIB::mdsRpgActiveImage.0"));
        device.setData(MdsData.DATA_ENCRYPTION, snmp.findEnumVar(MdsDataEncryption.class, "MDS-INET-SEC-MIB::iNetSecEncryption.0"));

        // station data rate, read from the model-specific OID
        String inetDataRateOid = "INet1".equals(deviceModel)
                ? "MDS-INET-STA-MIB::iNetStaDataRate.0"
                : "MDS-INET2-AP-MIB::iNet2RemoteDataRate.0";

        // The enum key is the model, an underscore, and the raw value. For example, "INet1" and
        // "3" give "INet1_3". A missing value puts the text "null" into the key.
        String dataRateEnumValue = deviceModel + "_" + snmp.findVarAsString(inetDataRateOid);
        device.setData(MdsData.INET_STATION_DATA_RATE, EnumUtils.getEnumWithValue(INetStationDataRate.class, dataRateEnumValue));
        device.setData(MdsData.ETH_RATE_LIMIT, snmp.findVarAsLong("MDS-INET-COMMON-MIB::inetNcEthRateLimit.0"));

        device.setData(CoreDeviceData.TX_POWER, snmp.findVarAsLong("MDS-INET-COMMON-MIB::inetRcRFOutputPower.0"));
        device.setData(CoreDeviceData.NETWORK_NAME, snmp.findVarAsString("MDS-INET-COMMON-MIB::inetNcNetworkName.0"));

        MdsSecurityInfo securityInfo = new MdsSecurityInfo();
        // Telnet and SSH are each marked enabled only when their value equals 2. A missing value
        // counts as disabled.
        securityInfo.setData(CoreDeviceData.TELNET_ACCESS, Objects.equals(snmp.findVarAsInt("MDS-INET-SEC-MIB::iNetSecTelnetAccess.0"), 2));
        securityInfo.setData(CoreDeviceData.SSH_ACCESS, Objects.equals(snmp.findVarAsInt("MDS-INET-SEC-MIB::iNetSecSshAccess.0"), 2));
        securityInfo.setData(MdsData.MDS_HTTP_MODE, snmp.findEnumVar(MdsHttpMode.class, "MDS-INET-SEC-MIB::iNetSecHttpMode.0"));
        device.setData(MdsData.SECURITY_INFO, securityInfo);

        if (isAP) {
            device.setData(MdsData.HOP_PATTERN_SEED, snmp.findVarAsInt("MDS-INET-AP-MIB::mdsINetAPHopPatternSeed.0"));
            device.setData(MdsData.INET_BEACON_PERIOD, snmp.findEnumVar(INetBeaconPeriod.class, "MDS-INET-AP-MIB::mdsINetAPBeaconPeriod.0"));

            // The dwell time is read from a model-specific OID, chosen the same way as the
            // data-rate OID above.
            String dwellTimeOid = "INet1".equals(deviceModel)
                    ? "MDS-INET-AP-MIB::mdsINetAPDwellTime.0"
                    : "MDS-INET2-AP-MIB::mdsINet2APDwellTime.0";

            device.setData(MdsData.INET_DWELL_TIME, snmp.findEnumVar(INetDwellTime.class, dwellTimeOid));
            device.setData(CoreDeviceData.MAX_REMOTES, snmp.findVarAsInt("MDS-INET-AP-MIB::mdsINetAPMaxRemotes.0"));
        } else {
            device.setData(MdsData.INET_DEVICE_MODE, snmp.findEnumVar(INetDeviceMode.class, "MDS-INET-COMMON-MIB::inetNcDeviceMode.0"));
        }
    }
}
