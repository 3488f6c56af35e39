// Stand-in for the platform: backs up a device: reads its current values with its read credential and writes them to <device id>.backup in the folder of the system property stingray.backups.
package com.e2e.stingray.core.service.backup;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.snmp.SnmpRunner;
import com.e2e.stingray.snmp.configuration.SnmpChangeConfig;
import com.e2e.stingray.snmp.configuration.SnmpServiceProperties;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.security.SnmpUser;
import com.e2e.stingray.snmp.service.SnmpDeviceService;
import com.e2e.stingray.standin.DeviceRecording;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class DeviceBackupRunner {

    private static final Logger logger = LoggerFactory.getLogger(DeviceBackupRunner.class);

    @Inject
    private SnmpDeviceService snmpDeviceService;
    @Inject
    private SnmpServiceProperties snmpServiceProperties;
    @Inject
    @SnmpChangeConfig
    private SnmpRunner runner;

    public boolean backup(String deviceId) {
        Device device = snmpDeviceService.getDevice(deviceId);
        if (device == null) {
            return false;
        }
        try {
            String ip = device.getDataAsString(CoreDeviceData.IP_ADDRESS);
            SnmpUser user = snmpServiceProperties.getSnmpUser(device.getDataAsString(CoreDeviceData.SNMP_CREDENTIAL),
                    device.getDataAsInteger(CoreDeviceData.SNMP_PORT));
            if (user == null || runner.poll(new SnmpContext(InetAddress.getByName(ip)), user) == null) {
                return false;
            }
            List<String> lines = new ArrayList<>();
            DeviceRecording.load(ip).variables().forEach((oid, value) -> lines.add(oid + " = " + value.getType() + ": " + value));
            File folder = new File(System.getProperty("stingray.backups", "stubs/backups"));
            folder.mkdirs();
            Files.write(new File(folder, deviceId + ".backup").toPath(), lines, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            logger.error("backup of {} failed", deviceId, e);
            return false;
        }
    }
}
