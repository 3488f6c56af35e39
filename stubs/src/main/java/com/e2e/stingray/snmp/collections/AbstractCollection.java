// Stand-in for the platform: base of the collection classes: the polled device, its functor and what the context says of it.
package com.e2e.stingray.snmp.collections;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.device.DeviceData;
import com.e2e.stingray.core.data.model.discovery.SnmpAutoDiscoveryRequest;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.snmp.SnmpStatus;
import com.e2e.stingray.core.service.snmp.SnmpService;
import com.e2e.stingray.snmp.SnmpVariable;
import com.e2e.stingray.snmp.model.EndpointEntry;
import com.e2e.stingray.snmp.networkinterface.AbstractNetworkInterfaceHandleType;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The device is the authorized device the context was built for; its SNMP status is the poll's
 * until a collection class sets another.
 */
public abstract class AbstractCollection {

    private static final Logger logger = LoggerFactory.getLogger(AbstractCollection.class);

    protected final SnmpContext snmpContext;
    protected final SnmpFunctor snmp;
    protected final Device device;
    protected final String deviceId;
    protected final String serialNumber;
    protected final String deviceMacAddress;
    protected final String deviceIPAddress;
    protected final String backupDeviceMacAddress;
    protected final String backupDeviceIPAddress;
    protected final String deviceModel;
    protected final boolean isBackupDevice;
    protected final boolean isAP;
    protected final Double now = (double) System.currentTimeMillis();
    protected final List<Device> remotes;
    protected final List<EndpointEntry> endpoints;

    @SuppressWarnings("unchecked")
    public AbstractCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        this.snmpContext = snmpContext;
        this.snmp = snmp;
        this.device = (Device) snmpContext.get("authDevice");
        this.deviceId = device.getId();
        this.serialNumber = snmpContext.getAsString("serialNumber");
        this.deviceMacAddress = snmpContext.getAsString("deviceMacAddress");
        this.deviceIPAddress = snmpContext.getAsString("deviceIPAddress");
        this.backupDeviceMacAddress = snmpContext.getAsString("backupDeviceMacAddress");
        this.backupDeviceIPAddress = snmpContext.getAsString("backupDeviceIPAddress");
        this.deviceModel = snmpContext.getAsString("deviceModel");
        this.isBackupDevice = BooleanUtils.isTrue((Boolean) snmpContext.get("isBackupDevice"));
        this.isAP = BooleanUtils.isTrue((Boolean) snmpContext.get("isAP"));
        this.remotes = (List<Device>) snmpContext.get("remotes");
        this.endpoints = (List<EndpointEntry>) snmpContext.get("endpoints");
        device.setData(CoreDeviceData.SNMP_STATUS, snmpContext.getSnmpStatus());
    }

    public abstract void collectData();

    /**
     * Nothing is collected once the SNMP session has reported an error.
     */
    protected boolean hasSnmpError() {
        return snmpContext.getSnmpStatus() != SnmpStatus.STATUS_OK || snmp == null;
    }

    /**
     * Seconds since the device started, from sysUpTime.
     */
    protected void setUptime() {
        Long ticks = snmp.findVarAsLong("SNMPv2-MIB::sysUpTime.0");
        if (ticks != null) {
            device.setData(CoreDeviceData.UPTIME, ticks / 100);
        }
    }

    /**
     * The device's received and sent bytes per second, summed over its interfaces.
     */
    protected void setInterfaceStats() {
        List<NetworkInterface> interfaces = device.getDataAsList(CoreDeviceData.NETWORK_INTERFACES);
        Double rx = sum(interfaces, AbstractNetworkInterfaceHandleType.IN_OCTETS_RATE_KEY);
        Double tx = sum(interfaces, AbstractNetworkInterfaceHandleType.OUT_OCTETS_RATE_KEY);
        device.setData(CoreDeviceData.RX_BYTES, rx);
        device.setData(CoreDeviceData.TX_BYTES, tx);
        device.setData(CoreDeviceData.TOTAL_BYTES, rx == null || tx == null ? null : rx + tx);
    }

    private static Double sum(List<NetworkInterface> interfaces, DeviceData key) {
        List<Number> values = interfaces == null ? new ArrayList<>() : interfaces.stream()
                .map(i -> i.getDataAsNumber(key)).filter(Objects::nonNull).collect(Collectors.toList());
        return values.isEmpty() ? null : values.stream().mapToDouble(Number::doubleValue).sum();
    }

    /**
     * False, with STATUS_MAC_NOT_FOUND or STATUS_MAC_DOES_NOT_MATCH on the device, unless the
     * polled MAC is the one authorized for the unit polled (the backup's when the backup is).
     */
    protected boolean checkMacAddress(String actualMacAddress) {
        String expected = isBackupDevice ? backupDeviceMacAddress : deviceMacAddress;
        if (actualMacAddress == null) {
            device.setData(CoreDeviceData.SNMP_STATUS, SnmpStatus.STATUS_MAC_NOT_FOUND);
            return false;
        }
        if (!actualMacAddress.equalsIgnoreCase(expected)) {
            logger.info("{}: MAC {} is not the authorized {}", deviceIPAddress, actualMacAddress, expected);
            device.setData(CoreDeviceData.SNMP_STATUS, SnmpStatus.STATUS_MAC_DOES_NOT_MATCH);
            return false;
        }
        return true;
    }

    protected List<NetworkInterface> getInterfaces(List<NetworkInterface> interfaces) {
        return new ArrayList<>(interfaces);
    }

    protected void setGpsData(String latOid, String lonOid, String altOid, DeviceData latKey, DeviceData lonKey, DeviceData altKey) {
        device.setData(latKey, snmp.findVarAsDouble(latOid));
        device.setData(lonKey, snmp.findVarAsDouble(lonOid));
        device.setData(altKey, snmp.findVarAsDouble(altOid));
    }

    /**
     * Hands the addresses of that column that belong to no authorized device to an auto
     * discovery, without waiting for it.
     */
    protected void discoverRemotes(SnmpService snmpService, String remoteIpColumnOid) {
        List<String> addresses = snmp.findVars(remoteIpColumnOid).stream().map(SnmpVariable::toString)
                .filter(ip -> snmpContext.getDeviceMacForIp(ip) == null).distinct().collect(Collectors.toList());
        if (!addresses.isEmpty()) {
            logger.info("{}: discovering remotes {}", deviceIPAddress, addresses);
            CompletableFuture.runAsync(() -> snmpService.discoverDevices(new SnmpAutoDiscoveryRequest(addresses)));
        }
    }

    /**
     * The value's label is "enabled", or its number is 2; null when there is no value.
     */
    protected Boolean parseEnabled(String instanceOid) {
        SnmpVariable value = snmp.findVar(instanceOid);
        if (value == null) {
            return null;
        }
        return value.getLabel() != null ? "enabled".equalsIgnoreCase(value.getLabel()) : value.toLong() == 2;
    }
}
