/*
 * Polls one Orbit device over SNMP for performance data and writes each reading onto the shared
 * device model. collectData stops at once on an SNMP error, then sets uptime, temperature, service
 * statuses, power and heatsink readings, the active-slot flag, the network interface list,
 * interface statistics and per-port serial counters, in that order. getSerialPorts walks the
 * indexes of a serial status table and hands each one to getSerialPort, which builds one port with
 * its counters. At the end, every remote listed in the context under "apRemotes" is stamped with
 * one shared poll time and the poll interval.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.pulsenet.common.model.types.MdsServiceStatus;
import com.e2e.pulsenet.common.model.types.MprSlotType;
import com.e2e.pulsenet.common.model.types.SerialPort;
import com.e2e.pulsenet.service.snmp.networkinterface.orbit.OrbitInterfaceHandleType;
import com.e2e.stingray.core.data.model.data.Timestamp;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.collections.AbstractCollection;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stats for orbit performance
 */
public class OrbitPerfCollection extends AbstractCollection {
    /**
     * Needs the literal "up N days, " prefix followed by exactly two digits for each of hours,
     * minutes and seconds; any other text leaves uptime unset.
     */
    private static final Pattern UPTIME_PATTERN = Pattern.compile("up (\\d+) days, (\\d\\d):(\\d\\d):(\\d\\d)");

    public OrbitPerfCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }

    public void collectData() {
        // Nothing at all is written to the device when the SNMP step has already failed.
        if (hasSnmpError()) return;

        this.setUptime();

        device.setData(CoreDeviceData.TEMPERATURE, snmp.findVarAsDouble("MDS-SYSTEM-MIB::mSysTemperature.0"));
        // Each service status is read from a fixed numeric OID rather than a MIB name and is
        // converted to an MdsServiceStatus enum value.
        device.setData(MdsData.VPN_STATUS, snmp.findEnumVar(MdsServiceStatus.class, "1.3.6.1.4.1.4130.10.3.1.1.2.1.1.2.3.86.80.78"));
        device.setData(MdsData.SERIAL_STATUS, snmp.findEnumVar(MdsServiceStatus.class, "1.3.6.1.4.1.4130.10.3.1.1.2.1.1.2.6.83.101.114.105.97.108"));
        device.setData(MdsData.FIREWALL_STATUS, snmp.findEnumVar(MdsServiceStatus.class, "1.3.6.1.4.1.4130.10.3.1.1.2.1.1.2.8.70.105.114.101.119.97.108.108"));
        device.setData(MdsData.DHCP_STATUS, snmp.findEnumVar(MdsServiceStatus.class, "1.3.6.1.4.1.4130.10.3.1.1.2.1.1.2.11.68.72.67.80.32.83.101.114.118.101.114"));
        device.setData(MdsData.GPS_STATUS, snmp.findEnumVar(MdsServiceStatus.class, "1.3.6.1.4.1.4130.10.3.1.1.2.1.1.2.11.71.80.83.32.83.101.114.118.105.99.101"));
        device.setData(MdsData.SSH_STATUS, snmp.findEnumVar(MdsServiceStatus.class, "1.3.6.1.4.1.4130.10.3.1.1.2.1.1.2.11.83.83.72.32.83.101.114.118.105.99.101"));
        device.setData(MdsData.WEB_STATUS, snmp.findEnumVar(MdsServiceStatus.class, "1.3.6.1.4.1.4130.10.3.1.1.2.1.1.2.11.87.69.66.32.83.101.114.118.105.99.101"));
        device.setData(MdsData.DDNS_STATUS, snmp.findEnumVar(MdsServiceStatus.class, "1.3.6.1.4.1.4130.10.3.1.1.2.1.1.2.12.68.68.78.83.32.83.101.114.118.105.99.101"));
        device.setData(MdsData.IPERF_STATUS, snmp.findEnumVar(MdsServiceStatus.class, "1.3.6.1.4.1.4130.10.3.1.1.2.1.1.2.12.73.80.101.114.102.32.83.101.114.118.101.114"));
        device.setData(MdsData.SNMP_SRVC_STATUS, snmp.findEnumVar(MdsServiceStatus.class, "1.3.6.1.4.1.4130.10.3.1.1.2.1.1.2.12.83.78.77.80.32.83.101.114.118.105.99.101"));
        device.setData(MdsData.NETCONF_SRVC_STATUS, snmp.findEnumVar(MdsServiceStatus.class, "1.3.6.1.4.1.4130.10.3.1.1.2.1.1.2.15.78.69.84.67.79.78.70.32.83.101.114.118.105.99.101"));
        device.setData(MdsData.QOS_STATUS, snmp.findEnumVar(MdsServiceStatus.class, "1.3.6.1.4.1.4130.10.3.1.1.2.1.1.2.18.81.117.97.108.105.116.121.32.111.102.32.83.101.114.118.105.99.101"));
        device.setData(MdsData.NETMON_STATUS, snmp.findEnumVar(MdsServiceStatus.class, "1.3.6.1.4.1.4130.10.3.1.1.2.1.1.2.23.78.101.116.119.111.114.107.32.77.111.110.105.116.111.114.32.83.101.114.118.105.99.101"));
        device.setData(MdsData.REM_MGT_STATUS, snmp.findEnumVar(MdsServiceStatus.class, "1.3.6.1.4.1.4130.10.3.1.1.2.1.1.2.25.82.101.109.111.116.101.32.77.97.110.97.103.101.109.101.110.116.32.83.101.114.118.105.99.101"));

        // The power supply and heatsink readings are plain scalar reads of instance .0 and are
        // stored under MdsData keys.
        device.setData(MdsData.POWER_SUPPLY_VOLTAGE, snmp.findVarAsDouble("MDS-SYSTEM-MIB::mSysPowerSupplyVoltage.0"));
        device.setData(MdsData.POWER_SUPPLY_VOLTAGE1, snmp.findVarAsDouble("MDS-SYSTEM-MIB::mSysMprPowerSupplyVoltage1.0"));
        device.setData(MdsData.POWER_SUPPLY_VOLTAGE2, snmp.findVarAsDouble("MDS-SYSTEM-MIB::mSysMprPowerSupplyVoltage2.0"));
        device.setData(MdsData.HEATSINK_TEMPERATURE1, snmp.findVarAsDouble("MDS-SYSTEM-MIB::mSysMprHeatsinkTemperature1.0"));
        device.setData(MdsData.HEATSINK_TEMPERATURE2, snmp.findVarAsDouble("MDS-SYSTEM-MIB::mSysMprHeatsinkTemperature2.0"));
        device.setData(MdsData.RELAY_SWITCH_POSITION, snmp.findVarAsString("MDS-SYSTEM-MIB::mSysMprRelaySwitchPosition.0"));

        // A Boolean with three states: true when a slot is active, false when the slot is NONE,
        // and null when the slot could not be read.
        Boolean isActive = isActiveMdpl();
        device.setData(CoreDeviceData.IS_ACTIVE, isActive);
        // The same state as a number, 100.0 for active and 0.0 for inactive, so it can be stored
        // as a numeric value. An unknown state stays null instead of being counted as 0.
        device.setData(CoreDeviceData.ACTIVE, isActive != null ? (isActive ? 100.0 : 0.0) : null);

        List<NetworkInterface> networkInterfaces = new ArrayList<>();
        // Ten interface handle types are gathered in a fixed order into one list, so
        // TOTAL_NETWORK_INTERFACES counts the interfaces from all of them together.
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_PERFORMANCE, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_PERFORMANCE_CELL, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_PERFORMANCE_WIFI_STATION, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_PERFORMANCE_WIFI_ACCESS_POINT, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_PERFORMANCE_NX_ACCESS_POINT, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_PERFORMANCE_NX_REMOTE, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_PERFORMANCE_LN_ACCESS_POINT, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_PERFORMANCE_LN_REMOTE, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_PERFORMANCE_LW_ACCESS_POINT, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_PERFORMANCE_LW_REMOTE, device, snmpContext));
        device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
        device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());

        this.setInterfaceStats();

        // deviceId is the inherited field; it is passed through so that getDiff can key each
        // counter to this device.
        device.setData(MdsData.SERIAL_PORTS, getSerialPorts(deviceId));

        // The remotes come from the shared SnmpContext under "apRemotes". When the list is empty
        // they are left alone.
        List<Device> remotes = (List<Device>) snmpContext.get("apRemotes");
        if (!remotes.isEmpty()) {
            // One timestamp is taken before the loop, so every remote gets an identical
            // LAST_AP_POLL_TIME.
            long pollTime = Timestamp.now().asEpochMillis();
            int pollInterval = (Integer) snmpContext.get("pollApInterval");
            remotes.forEach(r -> {
                r.setData(CoreDeviceData.LAST_AP_POLL_TIME, pollTime);
                r.setData(CoreDeviceData.LAST_AP_POLL_INTERVAL, pollInterval);
            });
        }
    }

    @Override
    protected void setUptime() {
        // When the uptime variable is missing, the method returns without touching UPTIME or
        // LAST_REBOOT.
        String uptimeStr = snmp.findVarAsString("MDS-SYSTEM-MIB::mSysUptime.0");
        if (uptimeStr == null) {
            return;
        }

        // find() searches anywhere in the string, so text before or after the uptime phrase is
        // allowed.
        Matcher m = UPTIME_PATTERN.matcher(uptimeStr);
        if (m.find()) {
            // Converts the matched groups to seconds. For example, "up 3 days, 04:05:06" gives
            // 3*86400 + 4*3600 + 5*60 + 6 = 273906. The long literals make the sum use long
            // arithmetic.
            long uptime = Integer.parseInt(m.group(1)) * 86400L + Integer.parseInt(m.group(2)) * 3600L + Integer.parseInt(m.group(3)) * 60L +
                    Integer.parseInt(m.group(4));
            device.setData(CoreDeviceData.UPTIME, uptime);
            // The reboot time is worked out as the local clock minus the uptime, so it moves
            // slightly with the moment the poll runs.
            LocalDateTime lastReboot = LocalDateTime.now().minusSeconds(uptime);
            device.setData(CoreDeviceData.LAST_REBOOT, lastReboot);
        }
    }

    private Boolean isActiveMdpl() {
        MprSlotType slotType = snmp.findEnumVar(MprSlotType.class, "MDS-SYSTEM-MIB::mSysMprActiveSlot.0");
        // Any slot value other than NONE counts as active.
        return slotType != null ? slotType != MprSlotType.NONE : null;
    }

    /**
     * Returns one SerialPort for each row index in the status table. Rows whose port id cannot be
     * read are dropped, and an empty table gives an empty list.
     */
    private List<SerialPort> getSerialPorts(String deviceId) {
        Set<String> indexes = snmp.findIndexes("MDS-SERIAL-MIB::mSerTermServerStatusTable");

        return indexes.stream().map(i -> getSerialPort(deviceId, i))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    private SerialPort getSerialPort(String deviceId, String idx) {
        // The column name is turned into its numeric OID, and the row index is appended to address
        // this port's instance.
        String id = snmp.findVarAsString(SnmpFunctor.getVariableOid("MDS-SERIAL-MIB::mSerTermServerSerialPort") + "." + idx);
        // A port with no readable id is skipped entirely, and none of its counters are read.
        if (id == null) {
            return null;
        }

        SerialPort serialPort = new SerialPort(id);
        // Each counter is passed to DeviceCollectionUtils.getDiff together with the deviceId and
        // the full instance OID. The four IP-side counters are stored under MdsData keys.
        serialPort.setData(MdsData.IP_TX_PACKETS, DeviceCollectionUtils
                .getDiff(snmp, deviceId, SnmpFunctor.getVariableOid("MDS-SERIAL-MIB::mSerTermServerIpTxPackets") + "." + idx));
        serialPort.setData(MdsData.IP_TX_BYTES, DeviceCollectionUtils
                .getDiff(snmp, deviceId, SnmpFunctor.getVariableOid("MDS-SERIAL-MIB::mSerTermServerIpTxBytes") + "." + idx));
        serialPort.setData(MdsData.IP_RX_PACKETS, DeviceCollectionUtils
                .getDiff(snmp, deviceId, SnmpFunctor.getVariableOid("MDS-SERIAL-MIB::mSerTermServerIpRxPackets") + "." + idx));
        serialPort.setData(MdsData.IP_RX_BYTES, DeviceCollectionUtils
                .getDiff(snmp, deviceId, SnmpFunctor.getVariableOid("MDS-SERIAL-MIB::mSerTermServerIpRxBytes") + "." + idx));
        // The four serial-side counters are stored under the generic CoreDeviceData TX/RX keys,
        // separate from the IP-side ones above.
        serialPort.setData(CoreDeviceData.TX_PACKETS, DeviceCollectionUtils
                .getDiff(snmp, deviceId, SnmpFunctor.getVariableOid("MDS-SERIAL-MIB::mSerTermServerSerialTxPackets") + "." + idx));
        serialPort.setData(CoreDeviceData.TX_BYTES, DeviceCollectionUtils
                .getDiff(snmp, deviceId, SnmpFunctor.getVariableOid("MDS-SERIAL-MIB::mSerTermServerSerialTxBytes") + "." + idx));
        serialPort.setData(CoreDeviceData.RX_PACKETS, DeviceCollectionUtils
                .getDiff(snmp, deviceId, SnmpFunctor.getVariableOid("MDS-SERIAL-MIB::mSerTermServerSerialRxPackets") + "." + idx));
        serialPort.setData(CoreDeviceData.RX_BYTES, DeviceCollectionUtils
                .getDiff(snmp, deviceId, SnmpFunctor.getVariableOid("MDS-SERIAL-MIB::mSerTermServerSerialRxBytes") + "." + idx));

        return serialPort;
    }
}
