/*
 * Collects the configuration poll for a MERCURY radio into the shared device object, reading SNMP
 * variables through the inherited snmp functor and storing them with device.setData. collectData
 * stops early through processSnmpError when any SNMP operation failed; otherwise it gathers
 * interfaces, decides the platform, finds the device MAC and hands it to verifyMacAddressMatches
 * from MercuryCollection. Only a verified MAC lets interfaces, identity, firmware, radio,
 * security, backup and GPS data, and for access points the list of remotes, be written. Otherwise
 * only an SNMP status explaining the mismatch is set. addRemote and setGpsData are helpers used
 * only from the verified branch.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.pulsenet.common.model.types.BackupDeviceInfo;
import com.e2e.pulsenet.common.model.types.MdsDataEncryption;
import com.e2e.pulsenet.common.model.types.MdsDeviceAuthenticationMode;
import com.e2e.pulsenet.common.model.types.MdsHttpAuthMode;
import com.e2e.pulsenet.common.model.types.MdsHttpMode;
import com.e2e.pulsenet.common.model.types.MdsSecurityInfo;
import com.e2e.pulsenet.common.model.types.MdsUserAuthFallback;
import com.e2e.pulsenet.common.model.types.MdsUserAuthMethod;
import com.e2e.pulsenet.common.model.types.MercuryEWimaxRfBandwidth;
import com.e2e.pulsenet.common.model.types.MercuryFrequencyMode;
import com.e2e.pulsenet.common.model.types.MercuryGpsFixStatus;
import com.e2e.pulsenet.common.model.types.MercuryHopPattern;
import com.e2e.pulsenet.common.model.types.MercuryRfBandwidth;
import com.e2e.pulsenet.service.snmp.networkinterface.NetworkInterfaceHandleType;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.snmp.SnmpStatus;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//CHECKSTYLE:OFF
public class MercuryConfigCollection extends MercuryCollection {
    private static final Logger logger = LoggerFactory.getLogger(MercuryConfigCollection.class);

    public MercuryConfigCollection(final SnmpContext snmpContext, final SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }

    @Override
    public void collectData() {
        // StringUtils.isNotEmpty treats both null and empty strings as absent, so either leaves
        // these flags false.
        boolean backupExists = StringUtils.isNotEmpty(backupDeviceIPAddress);
        boolean backupMACAddrKnown = StringUtils.isNotEmpty(backupDeviceMacAddress);

        // On any SNMP error nothing else is collected: processSnmpError may record a backup flip
        // for an access point that has a backup, and the return comes before interfaces, status or
        // configuration are touched.
        if (hasSnmpError()) {
            processSnmpError(backupExists); 
            return;
        }

        if (isAP && backupExists) {
            BackupDeviceInfo backupDevice = new BackupDeviceInfo();
            backupDevice.setIpAddress(backupDeviceIPAddress);
            if (isBackupDevice) {
                backupDevice.setBackupActive(100d);
            } else {
                backupDevice.setBackupActive(0d);
            }
        }

        // Only an integer value of 2 sets the flag; a missing variable (null) or any other value
        // yields false. The same Objects.equals(..., 2) test is used for the other enable and fix
        // flags below.
        boolean vlanEnabled = Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::vlanEnable.0"), 2);
        device.setData(CoreDeviceData.VLAN_ENABLED, vlanEnabled);

        device.setData(CoreDeviceData.HARDWARE_VERSION, 
                snmp.findVarAsString("MERCURY-COMMON-MIB::hardwareVersion.0"));

        // Interfaces are kept in a local list so their IS_BACKUP flags can be inverted before the
        // list is attached to the device.
        List<NetworkInterface> networkInterfaces = new ArrayList<>();
        networkInterfaces.addAll(
                DeviceCollectionUtils.handleNetworkInterface(NetworkInterfaceHandleType.MERCURY_CONFIGURATION,
                        device, snmpContext));
        
        // The platform is decided only by comparing sysObjectID.0 with one fixed value: a match
        // means platform E, anything else, including a null answer, means D.
        boolean isPlatformEDevice = Objects.equals(snmp.findVarAsString("sysObjectID.0"), 
                "1.3.6.1.4.1.4130.2.1.4.12");
        device.setData(CoreDeviceData.PLATFORM_VERSION, isPlatformEDevice ? "E" : "D");
        MercuryRfBandwidth rfBandwidth = snmp.findEnumVar(MercuryRfBandwidth.class, 
                "MERCURY-COMMON-MIB::rfBandwidth.0");
        MercuryEWimaxRfBandwidth wimaxRfBandwidth = snmp.findEnumVar(MercuryEWimaxRfBandwidth.class, 
                "MERCURY-E-MIB::wimaxRfBandwidth.0");
        // Platform D stores the common rfBandwidth even when it is null; platform E stores the
        // WiMAX bandwidth only when it was read, and otherwise logs a warning and sets neither
        // bandwidth key.
        if ("D".equals(device.getData(CoreDeviceData.PLATFORM_VERSION))) {
        	device.setData(MdsData.MERCURY_RF_BANDWIDTH, rfBandwidth);
        } else if (wimaxRfBandwidth != null) {
            device.setData(MdsData.MERCURY_E_WIMAX_RF_BANDWIDTH, wimaxRfBandwidth);
        } else {
            logger.warn("Could not collect wimaxRfBandwidth for Mercury E device");
        }

        device.setData(CoreDeviceData.ROLE, isAP ? "AccessPoint" : "Remote");
        // The device MAC comes from the interface described as eth0 on platform E and eth1 on D;
        // the first such interface wins, and no match or a missing MAC on it leaves
        // actualMacAddress null.
        String macAddressIfDescr = isPlatformEDevice ? "eth0" : "eth1";
        String actualMacAddress = networkInterfaces.stream()
                                 .filter(i -> macAddressIfDescr.equals(i.getDataAsString(CoreDeviceData.DESCRIPTION)))
                                 .findFirst()
                                 .map(i -> i.getDataAsString(CoreDeviceData.MAC_ADDRESS))
                                 .orElse(null);
        // The polled IP is passed as the primary IP and isBackupDevice picks which configured MAC
        // is expected. Example: isBackupDevice true with no backup MAC configured counts as a
        // match with no flip, yet if actualMacAddress is null the check below still fails and
        // STATUS_MAC_NOT_FOUND is set.
        MACAddressCheck macComparisonResult = verifyMacAddressMatches(deviceIPAddress, backupDeviceIPAddress, 
                deviceMacAddress, backupDeviceMacAddress, isBackupDevice, backupMACAddrKnown, actualMacAddress);

        logger.debug("MAC comparison result: matches {}, flipped {}, isBackupDevice, {}",
                        macComparisonResult.matches, macComparisonResult.deviceFlipped, isBackupDevice);
        
        // Both a found MAC and a verified result are needed; a null MAC can still yield matches
        // true when the backup MAC is unknown, so the null test here is what rejects that case.
        if (actualMacAddress != null && macComparisonResult.matches) {
            // only set these attributes if the MAC address is found and matches the expected one
            if (macComparisonResult.deviceFlipped) {     
                // invert the backup flag of every interface
                networkInterfaces.forEach(i -> {
                    Boolean isBackup = i.getDataAsBoolean(CoreDeviceData.IS_BACKUP);
                    i.setData(CoreDeviceData.IS_BACKUP, !BooleanUtils.isTrue(isBackup));
                });
            }
            device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
            device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());
            // isBackupDevice flips if macComparisonResult.deviceFlipped is true
            boolean lookingAtPrimary = isBackupDevice == macComparisonResult.deviceFlipped;
            // Identity fields are written only when the unit is taken as the primary; for the
            // backup unit they are left unset.
            if (lookingAtPrimary) {
                device.setData(CoreDeviceData.NAME, snmp.findVarAsString("MERCURY-COMMON-MIB::deviceName.0"));
                device.setData(CoreDeviceData.DEVICE_LOCATION, snmp.findVarAsString("MERCURY-COMMON-MIB::deviceLocation.0"));
                device.setData(CoreDeviceData.DESCRIPTION, snmp.findVarAsString("MERCURY-COMMON-MIB::deviceDescription.0"));
                device.setData(CoreDeviceData.DEVICE_CONTACT, snmp.findVarAsString("MERCURY-COMMON-MIB::deviceContact.0"));
                device.setData(CoreDeviceData.SERIAL_NUMBER, snmp.findVarAsString("MERCURY-COMMON-MIB::serialNumber.0"));
            }
            // A missing model number falls back to the literal "Mercury".
            device.setData(CoreDeviceData.MODEL_NUMBER, Optional.ofNullable(snmp.findVarAsString("MERCURY-COMMON-MIB::modelNumber.0")).orElse("Mercury"));
            DeviceCollectionUtils.setMdsSnmpMode(device, snmp, "MERCURY-COMMON-MIB::snmpMode.0");                
            device.setData(MdsData.DATA_ENCRYPTION, snmp.findEnumVar(MdsDataEncryption.class, "MERCURY-SEC-MIB::dataEncryption.0"));
            device.setData(CoreDeviceData.FIRMWARE_VERSION, snmp.findVarAsString("MERCURY-COMMON-MIB::activeFirmwareVersion.0"));  
            device.setData(CoreDeviceData.FIRMWARE_VERSION_IMAGE1, snmp.findVarAsString("MERCURY-COMMON-MIB::package1Version.0"));
            device.setData(CoreDeviceData.FIRMWARE_VERSION_IMAGE2, snmp.findVarAsString("MERCURY-COMMON-MIB::package2Version.0"));
            device.setData(CoreDeviceData.ACTIVE_FIRMWARE_IMAGE, snmp.findVarAsInt("MERCURY-COMMON-MIB::activeImage.0"));

            // The Mercury900 branch reads the hop pattern, pattern offset, fourteen channel enable
            // flags and the channel commit flag; every other model gets a single frequency value
            // instead.
            if (deviceModel.equals("Mercury900")) {
                device.setData(MdsData.PATTERN_OFFSET, snmp.findVarAsInt("MERCURY-COMMON-MIB::patternOffset.0"));
                device.setData(MdsData.MERCURY_HOP_PATTERN, snmp.findEnumVar(MercuryHopPattern.class, "MERCURY-COMMON-MIB::hopPattern.0"));
                device.setData(MdsData.CHANNEL0_ENABLED, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::channel0Enable.0"), 2));
                device.setData(MdsData.CHANNEL1_ENABLED, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::channel1Enable.0"), 2));
                device.setData(MdsData.CHANNEL2_ENABLED, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::channel2Enable.0"), 2));
                device.setData(MdsData.CHANNEL3_ENABLED, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::channel3Enable.0"), 2));
                device.setData(MdsData.CHANNEL4_ENABLED, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::channel4Enable.0"), 2));
                device.setData(MdsData.CHANNEL5_ENABLED, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::channel5Enable.0"), 2));
                device.setData(MdsData.CHANNEL6_ENABLED, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::channel6Enable.0"), 2));
                device.setData(MdsData.CHANNEL7_ENABLED, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::channel7Enable.0"), 2));
                device.setData(MdsData.CHANNEL8_ENABLED, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::channel8Enable.0"), 2));
                device.setData(MdsData.CHANNEL9_ENABLED, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::channel9Enable.0"), 2));
                device.setData(MdsData.CHANNEL10_ENABLED, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::channel10Enable.0"), 2));
                device.setData(MdsData.CHANNEL11_ENABLED, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::channel11Enable.0"), 2));
                device.setData(MdsData.CHANNEL12_ENABLED, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::channel12Enable.0"), 2));
                device.setData(MdsData.CHANNEL13_ENABLED, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::channel13Enable.0"), 2));
                device.setData(MdsData.CHANNEL_COMMIT, Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::channelCommit.0"), 2));  


                MercuryFrequencyMode frequencyMode = 
                        snmp.findEnumVar(MercuryFrequencyMode.class, "MERCURY-COMMON-MIB::frequencyMode.0");
                device.setData(MdsData.MERCURY_FREQUENCY_MODE, frequencyMode);
                // GPS data is read here for any frequency mode other than HOPPINGWITHHANDOFF,
                // including a null mode; an access point with a fix reads it again further down.
                if (frequencyMode != MercuryFrequencyMode.HOPPINGWITHHANDOFF) {
                    setGpsData();
                }
            } else {
                device.setData(CoreDeviceData.FREQUENCY, snmp.findVarAsDouble("MERCURY-COMMON-MIB::frequency.0"));
            }
            
            // The security settings are grouped into one MdsSecurityInfo and stored under a single
            // SECURITY_INFO key.
            MdsSecurityInfo securityInfo = new MdsSecurityInfo();
            securityInfo.setData(CoreDeviceData.TELNET_ACCESS, Objects.equals(snmp.findVarAsInt("MERCURY-SEC-MIB::telnetAccess.0"), 2));
            securityInfo.setData(CoreDeviceData.SSH_ACCESS, Objects.equals(snmp.findVarAsInt("MERCURY-SEC-MIB::sshAccess.0"), 2));
            securityInfo.setData(MdsData.MDS_HTTP_AUTH_MODE, snmp.findEnumVar(MdsHttpAuthMode.class, "MERCURY-SEC-MIB::httpAuthMode.0"));
            securityInfo.setData(MdsData.MDS_HTTP_MODE, snmp.findEnumVar(MdsHttpMode.class, "MERCURY-COMMON-MIB::httpMode.0"));
            securityInfo.setData(MdsData.MDS_USER_AUTH_METHOD, snmp.findEnumVar(MdsUserAuthMethod.class, "MERCURY-SEC-MIB::userAuthMethod.0"));
            securityInfo.setData(MdsData.MDS_USER_AUTH_FALLBACK, snmp.findEnumVar(MdsUserAuthFallback.class, "MERCURY-SEC-MIB::userAuthFallback.0"));
            securityInfo.setData(MdsData.MDS_DEVICE_AUTHENTICATION_MODE, snmp.findEnumVar(MdsDeviceAuthenticationMode.class, "MERCURY-SEC-MIB::deviceAuthenticationMode.0"));
            device.setData(MdsData.SECURITY_INFO, securityInfo);
            
            device.setData(CoreDeviceData.NETWORK_NAME, snmp.findVarAsString("MERCURY-SEC-MIB::networkName.0"));
            
            if (isAP) {
                // Backup info is recorded only for access points and, inside setBackupDeviceInfo,
                // only when a backup IP is configured; lookingAtPrimary decides whether the backup
                // is marked active (100) or inactive (0) and which MAC it carries.
                setBackupDeviceInfo(backupExists, lookingAtPrimary, backupMACAddrKnown, actualMacAddress);
                
                // Without a fix the status is set to NO_FIX directly and no position is read; with
                // a fix setGpsData stores the status read as an enum together with the position.
                boolean gpsFix = Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::gpsFix.0"), 2);
                if (gpsFix) {
                   setGpsData();
                } else {
                    device.setData(MdsData.MERCURY_GPS_FIX_STATUS, MercuryGpsFixStatus.NO_FIX);
                }

                device.setData(CoreDeviceData.TX_POWER, snmp.findVarAsLong("MERCURY-AP-MIB::transmitPower.0"));
                device.setData(CoreDeviceData.RX_POWER, snmp.findVarAsLong("MERCURY-AP-MIB::receivePower.0"));
                device.setData(CoreDeviceData.MAX_REMOTES, snmp.findVarAsInt("MERCURY-AP-MIB::maxRemotes.0"));

                // walk the remote table until no further MAC address is reported
                int remoteIdx = 1;
                // The remote table is walked from index 1 and stops at the first index with no
                // MAC. Example: indices 1 and 2 return MACs and 3 returns null, so addRemote runs
                // twice and three lookups are made.
                String remoteMacAddress = snmp.findVarAsString("MERCURY-AP-MIB::rdbPerfMACAddress." + remoteIdx);
                while (remoteMacAddress != null) {
                    addRemote(remotes, remoteIdx, remoteMacAddress);
                    remoteMacAddress = snmp.findVarAsString("MERCURY-AP-MIB::rdbPerfMACAddress." + (++remoteIdx));
                }
            }
        }
        else {
            // mac addresses NOT good to go; abort device creation
            device.setData(CoreDeviceData.SNMP_STATUS, actualMacAddress == null ? 
                SnmpStatus.STATUS_MAC_NOT_FOUND : SnmpStatus.STATUS_MAC_DOES_NOT_MATCH);
            // Reached when the MAC was not found or did not verify; the status set just above
            // tells the two apart, and the device receives no interfaces or configuration from
            // this poll.
            logger.info("Create Topology({}) - Device MAC({}) does not equal expected MAC({}) ({} device):"
                    + " cancelling topology object creation", 
                    deviceIPAddress, actualMacAddress, deviceMacAddress, 
                    isBackupDevice ? "backup" : "primary");
        }
    }

    /**
     * Builds one remote Device from row remoteIdx of the access point's remote table and appends
     * it to the given list. An all-zero MAC returns early and adds nothing, but the caller still
     * advances the index, so later rows are read. The name is set only when it is not blank, while
     * the IP lookup result is stored even when it is null.
     */
    private void addRemote(List<Device> remotes, int remoteIdx, String macAddress) {
        if (macAddress.equals("00:00:00:00:00:00")) {
            return;
        }

        Device remote = new Device(null);
        remote.setData(CoreDeviceData.MAC_ADDRESS, macAddress);
        final String remoteName = snmp.findVarAsString("MERCURY-AP-MIB::rdbRemoteName." + remoteIdx);
        if (StringUtils.isNotBlank(remoteName)) {
            remote.setData(CoreDeviceData.NAME, remoteName);
        }
        remote.setData(CoreDeviceData.IP_ADDRESS, 
                snmp.findVarAsString("MERCURY-AP-MIB::rdbIPAddress." + remoteIdx));
        remotes.add(remote);
    }

    /**
     * Stores the fix status as an enum, then calls the overload that takes variable names and
     * keys, passing the latitude, longitude and altitude variables alongside the device key for
     * each.
     */
    private void setGpsData() {
        device.setData(MdsData.MERCURY_GPS_FIX_STATUS, snmp.findEnumVar(MercuryGpsFixStatus.class, "MERCURY-COMMON-MIB::gpsFix.0"));
        setGpsData("MERCURY-COMMON-MIB::gpsLatitude.0", "MERCURY-COMMON-MIB::gpsLongitude.0", 
                "MERCURY-COMMON-MIB::gpsAltitude.0", CoreDeviceData.GPS_LATITUDE, 
                CoreDeviceData.GPS_LONGITUDE, CoreDeviceData.GPS_ALTITUDE);
    }

}
//CHECKSTYLE:ON
