/*
 * Reads a WiYZ access point's identity, security, firmware, COM2, VLAN and SNMP-mode settings over
 * SNMP and stores each value on the device, then gathers its network interfaces. collectData runs
 * top to bottom. It first marks the device role, stops if the inherited error check reports an
 * SNMP error, and otherwise reads single scalar variables through the snmp functor. Security
 * settings are grouped into one MdsSecurityInfo object, which is attached to the device as a
 * single value. The interface list comes from the shared DeviceCollectionUtils helper using the
 * configuration handle type.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.pulsenet.common.model.types.MdsHttpMode;
import com.e2e.pulsenet.common.model.types.MdsSecurityInfo;
import com.e2e.pulsenet.common.model.types.MdsUserAuthFallback;
import com.e2e.pulsenet.common.model.types.MdsUserAuthMethod;
import com.e2e.pulsenet.common.model.types.WiyzCom2Mode;
import com.e2e.pulsenet.service.snmp.networkinterface.NetworkInterfaceHandleType;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.collections.AbstractCollection;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * SNMP collection for WiYZ access point configuration.
 */
public class WiyzConfigCollection extends AbstractCollection {

    public WiyzConfigCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }

    @Override
    public void collectData() {
        // The role is set before the error check, so a device whose SNMP failed still carries the
        // AccessPoint role even though nothing else is collected.
        device.setData(CoreDeviceData.ROLE, "AccessPoint");
        if (hasSnmpError()) {
            return;
        }

        device.setData(CoreDeviceData.NAME, snmp.findVarAsString("WIYZ-COMMON-MIB::deviceName.0"));
        device.setData(CoreDeviceData.DEVICE_LOCATION, snmp.findVarAsString("WIYZ-COMMON-MIB::deviceLocation.0"));
        device.setData(CoreDeviceData.DESCRIPTION, snmp.findVarAsString("WIYZ-COMMON-MIB::deviceDescription.0"));
        device.setData(CoreDeviceData.DEVICE_CONTACT, snmp.findVarAsString("WIYZ-COMMON-MIB::deviceContact.0"));
        // A missing model number comes back as null and is replaced by the literal WiYZ, so
        // MODEL_NUMBER is never null here; the other string fields are stored as read, null
        // included.
        device.setData(CoreDeviceData.MODEL_NUMBER, Optional.ofNullable(snmp.findVarAsString("WIYZ-COMMON-MIB::modelNumber.0")).orElse("WiYZ"));
        device.setData(CoreDeviceData.SERIAL_NUMBER, snmp.findVarAsString("WIYZ-COMMON-MIB::serialNumber.0"));

        MdsSecurityInfo securityInfo = new MdsSecurityInfo();
        // Each boolean flag is true only when the integer read equals 2; a missing variable (null)
        // or any other value yields false, never null.
        securityInfo.setData(CoreDeviceData.TELNET_ACCESS, Objects.equals(snmp.findVarAsInt("WIYZ-SEC-MIB::telnetAccess.0"), 2));
        securityInfo.setData(CoreDeviceData.SSH_ACCESS, Objects.equals(snmp.findVarAsInt("WIYZ-SEC-MIB::sshAccess.0"), 2));
        securityInfo.setData(MdsData.MDS_HTTP_MODE, snmp.findEnumVar(MdsHttpMode.class, "WIYZ-COMMON-MIB::httpMode.0"));
        securityInfo.setData(MdsData.MDS_USER_AUTH_METHOD, snmp.findEnumVar(MdsUserAuthMethod.class, "WIYZ-SEC-MIB::userAuthMethod.0"));
        securityInfo.setData(MdsData.MDS_USER_AUTH_FALLBACK, snmp.findEnumVar(MdsUserAuthFallback.class, "WIYZ-SEC-MIB::userAuthFallback.0"));
        device.setData(MdsData.SECURITY_INFO, securityInfo);

        device.setData(MdsData.PACKAGE1_VERSION, snmp.findVarAsString("WIYZ-COMMON-MIB::package1Version.0"));
        device.setData(MdsData.PACKAGE2_VERSION, snmp.findVarAsString("WIYZ-COMMON-MIB::package2Version.0"));
        device.setData(CoreDeviceData.FIRMWARE_VERSION, snmp.findVarAsString("WIYZ-COMMON-MIB::activeFirmwareVersion.0"));
        device.setData(CoreDeviceData.ACTIVE_FIRMWARE_IMAGE, snmp.findVarAsInt("WIYZ-COMMON-MIB::activeImage.0"));

        // These two reads use numeric OIDs instead of MIB names, and COM2_ENABLED follows the same
        // equals-2 rule as the access flags.
        device.setData(MdsData.WIYZ_COM2_MODE, snmp.findEnumVar(WiyzCom2Mode.class, "1.3.6.1.4.1.4130.2.1.6.2.137.2.0"));
        device.setData(MdsData.COM2_ENABLED, Objects.equals(snmp.findVarAsInt("1.3.6.1.4.1.4130.2.1.6.2.137.7.0"), 2));

        device.setData(CoreDeviceData.VLAN_ENABLED, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::vlanEnable.0"), 2));

        DeviceCollectionUtils.setMdsSnmpMode(device, snmp, "WIYZ-COMMON-MIB::snmpMode.0");

        List<NetworkInterface> networkInterfaces = new ArrayList<>();
        // The helper's result is copied into a fresh list, and TOTAL_NETWORK_INTERFACES is that
        // list's size, so an empty result stores an empty list and a count of 0.
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(NetworkInterfaceHandleType.WIYZ_CONFIGURATION, device, snmpContext));
        device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
        device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());
    }
}
