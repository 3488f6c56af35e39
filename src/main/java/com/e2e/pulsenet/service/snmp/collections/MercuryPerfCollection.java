/*
 * Collects performance data from a Mercury radio over SNMP and writes it onto the inherited device
 * object. collectData stops early on an SNMP error, or when the MAC read from the eth0 or eth1
 * interface fails the expected-MAC check. Otherwise it stores interfaces and common status values,
 * then either access-point data (TX/RX power, backup info, a remote list built by addRemote,
 * endpoints) or remote data (connection status, GPS). addRemote turns one row of the AP's remote
 * table into a child Device and appends it to the list it is given.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.pulsenet.common.model.types.MercuryEWimaxRfBandwidth;
import com.e2e.pulsenet.common.model.types.MercuryFrequencyMode;
import com.e2e.pulsenet.common.model.types.MercuryGpsFixStatus;
import com.e2e.pulsenet.common.model.types.MercuryModulationRatesEnum;
import com.e2e.pulsenet.common.model.types.MercuryRfBandwidth;
import com.e2e.pulsenet.service.snmp.networkinterface.NetworkInterfaceHandleType;
import com.e2e.stingray.common.util.EnumUtils;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.snmp.SnmpStatus;
import com.e2e.stingray.core.data.model.snmp.data.EnabledStatus;
import com.e2e.stingray.snmp.model.EndpointEntry;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MercuryPerfCollection extends MercuryCollection {

    private static final Logger logger = LoggerFactory.getLogger(MercuryPerfCollection.class);

    public MercuryPerfCollection(SnmpContext context, SnmpFunctor snmp) {
        super(context, snmp);
    }

    @Override
    public void collectData() {
        // Each flag is true only for a non-empty string; together they steer SNMP-error handling,
        // the MAC check and the backup info recorded for an access point.
        boolean backupExists = StringUtils.isNotEmpty(backupDeviceIPAddress);
        boolean backupMACAddrKnown = StringUtils.isNotEmpty(backupDeviceMacAddress);

        //Set the appropriate error/handle code if there is an SNMP error
        if (hasSnmpError()) {
            // Returning here means no uptime, role or interfaces are written in this run.
            processSnmpError(backupExists);
            return;
        }

        setUptime();

        List<NetworkInterface> networkInterfaces = new ArrayList<>();
        // Interfaces go into a list created here, so their IS_BACKUP flags can be changed below
        // before the list is stored on the device.
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(NetworkInterfaceHandleType.MERCURY_PERFORMANCE, device, snmpContext));

        // Compares sysObjectID.0 with one fixed OID. A match makes eth0 the MAC source instead of
        // eth1, and marks each remote with platform version E instead of D.
        boolean isPlatformEDevice = Objects.equals(snmp.findVarAsString("sysObjectID.0"), "1.3.6.1.4.1.4130.2.1.4.12");

        // ROLE is set before the MAC check, so it stays on the device even when collection is
        // cancelled below.
        device.setData(CoreDeviceData.ROLE, isAP? "AccessPoint" : "Remote");

        final String macAddressIfDescr = isPlatformEDevice ? "eth0" : "eth1";
        // Takes the MAC of the first interface whose description equals the chosen name, or null
        // when no interface matches or the match has no MAC.
        final String actualMacAddress = networkInterfaces.stream()
                .filter(i -> macAddressIfDescr.equals(i.getDataAsString(CoreDeviceData.DESCRIPTION)))
                .findFirst()
                .map(i -> i.getDataAsString(CoreDeviceData.MAC_ADDRESS))
                .orElse(null);

        // Compares the MAC just read with the expected primary and backup addresses; its matches
        // and deviceFlipped fields drive everything below.
        MACAddressCheck macComparisonResult = verifyMacAddressMatches(
                deviceIPAddress,
                backupDeviceIPAddress,
                deviceMacAddress,
                backupDeviceMacAddress,
                isBackupDevice,
                backupMACAddrKnown,
                actualMacAddress);

        logger.debug("MAC comparison result: matches {}, flipped {}, isBackupDevice, {}",
            macComparisonResult.matches, macComparisonResult.deviceFlipped, isBackupDevice);

        // A null MAC always reports STATUS_MAC_NOT_FOUND, whatever the check says; only a non-null
        // MAC that fails the check gives STATUS_MAC_DOES_NOT_MATCH. In both cases no interfaces or
        // stats are stored.
        if (actualMacAddress == null || !macComparisonResult.matches) {
            // MAC missing or mismatched: record the SNMP status and stop collecting
            device.setData(CoreDeviceData.SNMP_STATUS, actualMacAddress == null ? SnmpStatus.STATUS_MAC_NOT_FOUND : SnmpStatus.STATUS_MAC_DOES_NOT_MATCH);
            logger.info("Create Topology({}) - Device MAC({}) does not equal expected MAC({}) ({} device): cancelling topology object creation",
                    deviceIPAddress, actualMacAddress, deviceMacAddress, isBackupDevice ? "backup" : "primary");
            return;
        }

        if (macComparisonResult.deviceFlipped) {
            // When the check says the pair is flipped, each interface's IS_BACKUP is inverted: a
            // false or absent flag becomes true and a true flag becomes false.
            networkInterfaces.forEach(i -> {
                boolean isBackup = i.getDataAsBoolean(CoreDeviceData.IS_BACKUP);
                i.setData(CoreDeviceData.IS_BACKUP, !BooleanUtils.isTrue(isBackup));
            });
        }

        // Interfaces and their count are stored only after the flip, so the stored list carries
        // the corrected flags.
        device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
        device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());

        setInterfaceStats();

        device.setData(CoreDeviceData.DEVICE_STATUS, snmp.findVarAsString("MERCURY-COMMON-MIB::deviceStatus.0"));
        device.setData(MdsData.ETHERNET_PORT_STATUS, snmp.findEnumVar(EnabledStatus.class, "MERCURY-COMMON-MIB::ethernetPortStatus.0"));
        device.setData(MdsData.PA_TEMP, snmp.findVarAsLong("MERCURY-COMMON-MIB::paTemp.0"));
        // deviceModel must be non-null here, since equals is called on it; only Mercury900 gets a
        // frequency mode.
        if (deviceModel.equals("Mercury900")) {
            device.setData(MdsData.MERCURY_FREQUENCY_MODE, snmp.findEnumVar(MercuryFrequencyMode.class, "MERCURY-COMMON-MIB::frequencyMode.0"));
        }

        // Traced: isBackupDevice false with no flip gives true, as does isBackupDevice true with a
        // flip; the two mixed cases give false.
        boolean lookingAtPrimary = isBackupDevice == macComparisonResult.deviceFlipped;

        if (isAP) {
            // specific to access point
            //  AP only: transmitPower, receivePower, backup device MAC address, connRemotes, remote detail
            device.setData(CoreDeviceData.TX_POWER, snmp.findVarAsLong("MERCURY-AP-MIB::transmitPower.0"));
            device.setData(CoreDeviceData.RX_POWER, snmp.findVarAsLong("MERCURY-AP-MIB::receivePower.0"));
            // Gets whether a backup exists, whether the primary is being read, whether the backup
            // MAC is known, and the MAC read above.
            setBackupDeviceInfo(backupExists, lookingAtPrimary, backupMACAddrKnown, actualMacAddress);
            device.setData(MdsData.GPS_NUM_SATELLITES, snmp.findVarAsInt("MERCURY-COMMON-MIB::gpsNumSatellites.0"));
            device.setData(CoreDeviceData.CONN_REMOTES, snmp.findVarAsInt("MERCURY-AP-MIB::connRemotes.0"));
            // Remote rows are walked from index 1 upward until rdbPerfMACAddress at the next index
            // is missing. A gap therefore ends the walk: MACs at indexes 1, 2 and 4 yield at most
            // two remotes.
            int remoteIdx = 1;
            String remoteMacAddress = snmp.findVarAsString("MERCURY-AP-MIB::rdbPerfMACAddress." + remoteIdx);
            while (remoteMacAddress != null) {
                addRemote(remotes, remoteIdx, isPlatformEDevice, remoteMacAddress);

                remoteIdx++;
                remoteMacAddress = snmp.findVarAsString("MERCURY-AP-MIB::rdbPerfMACAddress." + remoteIdx);
            }
            // Each index of endpointTable becomes one EndpointEntry built from its IP, MAC and
            // via-remote IP, with the fourth argument left null.
            snmp.findIndexes("MERCURY-AP-MIB::endpointTable").forEach(endpointIdx -> {
                String endpointIpAddress = snmp.findVarAsString("MERCURY-AP-MIB::endpointIPAddress." + endpointIdx);
                String endpointMacAddress = snmp.findVarAsString("MERCURY-AP-MIB::endpointMACAddress." + endpointIdx);
                String endpointViaRemoteIpAddress = snmp.findVarAsString("MERCURY-AP-MIB::endpointViaRemoteIPAddr." + endpointIdx);
                endpoints.add(new EndpointEntry(endpointIpAddress, endpointMacAddress, endpointViaRemoteIpAddress, null));
            });
        } else {
            // specific to remote
            //  Remote only: connection status, GPS data
            String connStatus = snmp.findVarAsString("MERCURY-REM-MIB::connStatus.0");
            // CONNECTION_STATUS is written only for a non-empty reading, so a missing value leaves
            // it unset rather than blank.
            if (connStatus != null && !connStatus.isEmpty()) {
                device.setData(CoreDeviceData.CONNECTION_STATUS, connStatus);
            }
            device.setData(MdsData.GPS_NUM_SATELLITES, snmp.findVarAsInt("MERCURY-COMMON-MIB::gpsNumSatellites.0"));
            //Collect the gps data and set the gps fix for the remote's of Mercury900 only.
            //Set the gps fix only when frequencyMode is set to GPS
            if (deviceModel.equals("Mercury900") && Objects.equals(snmp.findVarAsInt("MERCURY-COMMON-MIB::frequencyMode.0"), 3)) {
                // The fix and the coordinates are read only for Mercury900 when frequencyMode.0
                // reads the integer 3. Objects.equals keeps a null reading from throwing.
                device.setData(MdsData.MERCURY_GPS_FIX_OBS, snmp.findEnumVar(MercuryGpsFixStatus.class, "MERCURY-COMMON-MIB::gpsFix.0"));
                //Set gps data
                setGpsData("MERCURY-COMMON-MIB::gpsLatitude.0", "MERCURY-COMMON-MIB::gpsLongitude.0", "MERCURY-COMMON-MIB::gpsAltitude.0",
                           CoreDeviceData.GPS_CURR_LATITUDE, CoreDeviceData.GPS_CURR_LONGITUDE, CoreDeviceData.GPS_CURR_ALTITUDE);
            }
        }
    }

    /**
     * Builds one child Device for remote row remoteIdx and appends it to remotes. It also writes
     * RF bandwidth onto the parent device, so with several remotes the same value is written once
     * per remote.
     */
    private void addRemote(List<Device> remotes, int remoteIdx, boolean isPlatformEDevice, String macAddress) {
        // A row whose MAC is all zeros adds nothing, though the caller still moves on to the next
        // index.
        if (macAddress.equals("00:00:00:00:00:00")) {
            return;
        }

        Device remote = new Device(null);
        remote.setData(CoreDeviceData.MAC_ADDRESS, macAddress);

        // Remote IP address is only collected for Mercury900
        if (deviceModel.equals("Mercury900")) {
            remote.setData(CoreDeviceData.IP_ADDRESS, snmp.findVarAsString("MERCURY-AP-MIB::rdbIPAddress." + remoteIdx));
        }

        // RSSI and SNR are read with a predicate that accepts only non-zero readings.
        remote.setData(CoreDeviceData.RSSI, snmp.findVarAsDouble("MERCURY-AP-MIB::rdbPerfRSSI." + remoteIdx, d -> d != 0.0));
        remote.setData(CoreDeviceData.SNR, snmp.findVarAsDouble("MERCURY-AP-MIB::rdbPerfSNR." + remoteIdx, d -> d != 0.0));

        // Same platform choice as in collectData; this letter both labels the remote and selects
        // the modulation lookup below.
        String mercVersion = isPlatformEDevice ? "E" : "D";
        remote.setData(CoreDeviceData.PLATFORM_VERSION, mercVersion);

        // Both bandwidths come from scalar .0 objects, so they are AP-wide settings rather than
        // per-remote values; the platform version decides which one is used.
        MercuryRfBandwidth rfBandwidth = snmp.findEnumVar(MercuryRfBandwidth.class, "MERCURY-COMMON-MIB::rfBandwidth.0");
        MercuryEWimaxRfBandwidth wimaxRfBandwidth = snmp.findEnumVar(MercuryEWimaxRfBandwidth.class, "MERCURY-E-MIB::wimaxRfBandwidth.0");

        String rdbPerfDownlinkModulation = snmp.findVarAsString("MERCURY-AP-MIB::rdbPerfDownlinkModulation." + remoteIdx);
        String rdbPerfUplinkModulation = snmp.findVarAsString("MERCURY-AP-MIB::rdbPerfUplinkModulation." + remoteIdx);

        // Platform D modulations are looked up by index and platform version only, storing the
        // first matching constant. rfBandwidth goes onto the parent device even when it is null.
        if ("D".equals(mercVersion)) {
            device.setData(MdsData.MERCURY_RF_BANDWIDTH, rfBandwidth);

            MercuryModulationRatesEnum downlinkMod = EnumUtils.getFirstEnumWithProperties(MercuryModulationRatesEnum.class, ImmutableMap.of(
                    "index", rdbPerfDownlinkModulation,
                    "platformVersion", mercVersion));

            remote.setData(MdsData.DOWNLINK_MODULATION, downlinkMod);

            MercuryModulationRatesEnum uplinkMod = EnumUtils.getFirstEnumWithProperties(MercuryModulationRatesEnum.class, ImmutableMap.of(
                    "index", rdbPerfUplinkModulation,
                    "platformVersion", mercVersion));
            remote.setData(MdsData.UPLINK_MODULATION, uplinkMod);
        } else {
            // These warnings only log; processing continues, and the null checks below decide what
            // stays unset.
            if (wimaxRfBandwidth == null) {
                logger.warn("Could not collect wimaxRfBandwidth for Mercury E device, it would cause uplinkModulation/downlinkModulation in remote detail null");
            }

            if (rdbPerfDownlinkModulation == null) {
                logger.warn("Could not collect rdbPerfDownlinkModulation for Mercury E device, it would cause downlinkModulation in remote detail null");
            }

            if (rdbPerfUplinkModulation == null) {
                logger.warn("Could not collect rdbPerfUplinkModulation for Mercury E device, it would cause uplinkModulation in remote detail null");
            }

            // Platform E lookups also need the bandwidth name. With no wimaxRfBandwidth, neither
            // modulation is set and the parent's WiMAX bandwidth is left unwritten; each
            // modulation is also skipped when its own index string is null.
            if (wimaxRfBandwidth != null) {
                device.setData(MdsData.MERCURY_E_WIMAX_RF_BANDWIDTH, wimaxRfBandwidth);

                if (rdbPerfDownlinkModulation != null) {
                    MercuryModulationRatesEnum downlinkMod = EnumUtils.getFirstEnumWithProperties(MercuryModulationRatesEnum.class, ImmutableMap.of(
                            "index", rdbPerfDownlinkModulation,
                            "platformVersion", mercVersion,
                            "rfBandwidth", wimaxRfBandwidth.getName()));

                    remote.setData(MdsData.DOWNLINK_MODULATION, downlinkMod);
                }

                if (rdbPerfUplinkModulation != null) {
                    MercuryModulationRatesEnum uplinkMod = EnumUtils.getFirstEnumWithProperties(MercuryModulationRatesEnum.class, ImmutableMap.of(
                            "index", rdbPerfUplinkModulation,
                            "platformVersion", mercVersion,
                            "rfBandwidth", wimaxRfBandwidth.getName()));

                    remote.setData(MdsData.UPLINK_MODULATION, uplinkMod);
                }
            }
        }

        // set remote fec count rates
        remote.setData(MdsData.TOTAL_FEC_COUNT_RATE, DeviceCollectionUtils.getRate(
                snmp,
                deviceMacAddress,
                "MERCURY-AP-MIB::rdbPerfTotalFECCount." + remoteIdx));

        // Each of the three FEC rates comes from DeviceCollectionUtils.getRate, given the functor,
        // the parent device's MAC and the per-remote counter object.
        remote.setData(MdsData.CORRECTED_FEC_COUNT_RATE, DeviceCollectionUtils.getRate(
                snmp,
                deviceMacAddress,
                "MERCURY-AP-MIB::rdbPerfCorrectedFECCount." + remoteIdx));

        remote.setData(MdsData.UNCORRECTED_FEC_COUNT_RATE, DeviceCollectionUtils.getRate(
                snmp,
                deviceMacAddress,
                "MERCURY-AP-MIB::rdbPerfUncorrectedFECCount." + remoteIdx));

        //Update the remote connection status
        String connStatus = snmp.findVarAsString("MERCURY-AP-MIB::rdbConnStatus." + remoteIdx);
        // A null or empty status leaves the remote's CONNECTION_STATUS unset.
        if (StringUtils.isNotEmpty(connStatus)) {
            remote.setData(CoreDeviceData.CONNECTION_STATUS, connStatus);
        }

        // PARENT ties the remote to the access point through deviceId before the remote is
        // appended.
        remote.setData(CoreDeviceData.PARENT, deviceId);

        remotes.add(remote);
    }
}
