// Stand-in for the platform: the cache of authorized SNMP devices (stored devices with isSnmpDevice true) and lookups over it.
package com.e2e.stingray.snmp.service;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.query.DevicePredicate;
import com.e2e.stingray.core.service.device.DeviceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A device's backup is the device named by its BACKUP_DEVICE entry.
 */
@ApplicationScoped
public class SnmpDeviceService {

    private static final Logger logger = LoggerFactory.getLogger(SnmpDeviceService.class);

    @Inject
    private DeviceService deviceService;

    private final Map<String, Device> devices = new ConcurrentHashMap<>();

    public void loadDevices() {
        devices.clear();
        for (Device device : deviceService.retrieveDevices()) {
            if (BooleanUtils.isTrue(device.getDataAsBoolean(CoreDeviceData.IS_SNMP_DEVICE))) {
                devices.put(device.getId(), device);
            }
        }
        logger.info("{} authorized SNMP devices loaded", devices.size());
    }

    public void unloadDevices() {
        devices.clear();
    }

    public Device getDevice(String id) {
        return id == null ? null : devices.get(id);
    }

    /**
     * With fresh, the device as stored now, which the caller may change without changing the
     * cache; null unless the device is authorized.
     */
    public Device getDevice(String id, boolean fresh) {
        Device device = getDevice(id);
        return device == null || !fresh ? device : deviceService.retrieveDevice(id);
    }

    public List<Device> getAuthorizedDevices() {
        return new ArrayList<>(devices.values());
    }

    public List<Device> getAuthorizedDevices(DevicePredicate predicate) {
        return devices.values().stream().filter(predicate).collect(Collectors.toList());
    }

    public Device getDeviceByIp(String ip) {
        return find(d -> Objects.equals(ip, d.getDataAsString(CoreDeviceData.IP_ADDRESS)));
    }

    public Device getDeviceByMac(String mac) {
        return find(d -> mac != null && mac.equalsIgnoreCase(d.getDataAsString(CoreDeviceData.MAC_ADDRESS)));
    }

    public Device getDeviceByIpAndMac(String ip, String mac) {
        return find(d -> Objects.equals(ip, d.getDataAsString(CoreDeviceData.IP_ADDRESS))
                && mac != null && mac.equalsIgnoreCase(d.getDataAsString(CoreDeviceData.MAC_ADDRESS)));
    }

    private Device find(DevicePredicate predicate) {
        return devices.values().stream().filter(predicate).findFirst().orElse(null);
    }

    public Map<String, String> getAuthorizedMacsByIp() {
        Map<String, String> macsByIp = new HashMap<>();
        for (Device device : devices.values()) {
            String ip = device.getDataAsString(CoreDeviceData.IP_ADDRESS);
            String mac = device.getDataAsString(CoreDeviceData.MAC_ADDRESS);
            if (ip != null && mac != null) {
                macsByIp.put(ip, mac);
            }
        }
        return macsByIp;
    }

    public Set<String> getAuthorizedMacs() {
        return devices.values().stream().map(d -> d.getDataAsString(CoreDeviceData.MAC_ADDRESS))
                .filter(Objects::nonNull).collect(Collectors.toSet());
    }

    /**
     * True when the device's backup is the active unit.
     */
    public boolean isBackupActive(Device device) {
        Device backup = getBackup(device);
        return backup != null && BooleanUtils.isTrue(backup.getDataAsBoolean(CoreDeviceData.IS_ACTIVE));
    }

    public String getBackupIp(Device device) {
        Device backup = getBackup(device);
        return backup == null ? null : backup.getDataAsString(CoreDeviceData.IP_ADDRESS);
    }

    public String getBackupMac(Device device) {
        Device backup = getBackup(device);
        return backup == null ? null : backup.getDataAsString(CoreDeviceData.MAC_ADDRESS);
    }

    private Device getBackup(Device device) {
        return getDevice(device.getDataAsString(CoreDeviceData.BACKUP_DEVICE));
    }

    public void removeDevice(String id) {
        devices.remove(id);
    }

    public void addOrUpdateDevice(Device device) {
        devices.put(device.getId(), device);
    }
}
