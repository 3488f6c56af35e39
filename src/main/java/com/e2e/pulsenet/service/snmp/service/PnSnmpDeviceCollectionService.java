/*
 * Replaces the default SNMP device collection service through CDI specialization, so injection
 * points for the default type receive this class. It passes availability, access-point and device
 * collection to the injected SnmpServiceImpl with the same arguments.
 */
package com.e2e.pulsenet.service.snmp.service;

import com.e2e.stingray.core.data.model.collection.CollectionSchedule;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.snmp.collectors.SnmpCollector;
import com.e2e.stingray.snmp.service.DefaultSnmpDeviceCollectionService;

import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Specializes;
import javax.inject.Inject;

/**
 * {@link javax.enterprise.inject.Specializes} {@link DefaultSnmpDeviceCollectionService}
 */
@ApplicationScoped
@Specializes
public class PnSnmpDeviceCollectionService extends DefaultSnmpDeviceCollectionService {

    /**
     * Field injection sets this only after construction, so the run methods must not be called
     * from a constructor.
     */
    @Inject private SnmpServiceImpl snmpService;

    public void runAvailabilityCollection(final SnmpCollector snmpCollector, final List<Device> devices) {
        snmpService.runAvailabilityCollection(snmpCollector, devices);
    }

    /**
     * Only the access-point and device runs take a schedule. Availability collection runs without
     * one.
     */
    public void runAPCollection(final SnmpCollector snmpCollector, final CollectionSchedule schedule, final List<Device> devices) {
        snmpService.runAPCollection(snmpCollector, schedule, devices);
    }

    public void runDeviceCollection(final SnmpCollector snmpCollector, final CollectionSchedule schedule, final List<Device> devices) {
        snmpService.runDeviceCollection(snmpCollector, schedule, devices);
    }
}
