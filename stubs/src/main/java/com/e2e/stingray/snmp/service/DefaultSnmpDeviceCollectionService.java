// Stand-in for the platform: the collection jobs the scheduler runs; a service specializes this bean to do them.
package com.e2e.stingray.snmp.service;

import com.e2e.stingray.core.data.model.collection.CollectionSchedule;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.snmp.collectors.SnmpCollector;

import java.util.List;

import javax.enterprise.context.ApplicationScoped;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class DefaultSnmpDeviceCollectionService {

    private static final Logger logger = LoggerFactory.getLogger(DefaultSnmpDeviceCollectionService.class);

    public void runAvailabilityCollection(SnmpCollector snmpCollector, List<Device> devices) {
        logger.warn("no availability collection for {}", snmpCollector.getName());
    }

    public void runAPCollection(SnmpCollector snmpCollector, CollectionSchedule schedule, List<Device> devices) {
        logger.warn("no access point collection for {}", snmpCollector.getName());
    }

    public void runDeviceCollection(SnmpCollector snmpCollector, CollectionSchedule schedule, List<Device> devices) {
        logger.warn("no device collection for {}", snmpCollector.getName());
    }
}
