// Stand-in for the platform: sets values on devices over SNMP with each device's write credential, through the change runner.
package com.e2e.stingray.snmp.changemanagement;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.snmp.SnmpConfigurationRequest;
import com.e2e.stingray.snmp.SnmpRunner;
import com.e2e.stingray.snmp.configuration.SnmpChangeConfig;
import com.e2e.stingray.snmp.configuration.SnmpServiceProperties;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.security.SnmpUser;
import com.e2e.stingray.snmp.service.SnmpDeviceService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class SnmpConfigurationService {

    private static final Logger logger = LoggerFactory.getLogger(SnmpConfigurationService.class);

    @Inject
    private SnmpDeviceService snmpDeviceService;
    @Inject
    private SnmpServiceProperties snmpServiceProperties;
    @Inject
    @SnmpChangeConfig
    private SnmpRunner changeRunner;

    public void changeConfig(SnmpConfigurationRequest request) {
        for (String deviceId : request.getDevices()) {
            changeDevice(deviceId, request.getConfigChange());
        }
    }

    /**
     * Sets each variable named in the changes to its value; false, with nothing set, when the
     * device is unknown, does not answer its write credential or lacks one of the variables.
     */
    public boolean changeDevice(String deviceId, Map<String, String> changes) {
        Device device = snmpDeviceService.getDevice(deviceId);
        String credential = device == null ? null : device.getDataAsString(CoreDeviceData.SNMP_WRITE_CREDENTIAL);
        SnmpUser user = credential == null ? null
                : snmpServiceProperties.getSnmpUser(credential, device.getDataAsInteger(CoreDeviceData.SNMP_PORT));
        try {
            if (user != null) {
                SnmpContext context = new SnmpContext(InetAddress.getByName(device.getDataAsString(CoreDeviceData.IP_ADDRESS)));
                SnmpFunctor answering = changeRunner.poll(context, user);
                if (answering != null && answering.set(changes)) {
                    logger.info("configuration of {} changed: {}", deviceId, changes);
                    return true;
                }
            }
        } catch (UnknownHostException e) {
            logger.warn("no address for {}", deviceId, e);
        }
        logger.error("configuration change of {} failed: the device does not answer its write credential or lacks a variable of {}",
                deviceId, changes.keySet());
        return false;
    }
}
