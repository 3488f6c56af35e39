/*
 * Handles incoming SNMP traps. It resolves the sender IP to a device and looks up a matching trap
 * configuration through that device's trap groups. It then runs the configuration's action, or a
 * default HandleSnmpTrapAlert when nothing matches. Three lookup maps are loaded from their
 * services before the listener starts. onSnmpTrapConfigurationUpdate reloads them while the
 * listener is stopped, so handleTrap never reads a map mid-rebuild. A trap goes from device lookup
 * to getTrapGroups (first matching device filter), then to getTrapConfig (first OID match), then
 * to getTrapEvent.
 */
package com.e2e.pulsenet.service.snmp.trap;

import com.e2e.stingray.common.util.ListUtils;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.device.DeviceFilter;
import com.e2e.stingray.core.data.model.device.DeviceGroup;
import com.e2e.stingray.core.data.model.query.DevicePredicate;
import com.e2e.stingray.core.data.model.query.PredicateBuilder;
import com.e2e.stingray.core.data.model.snmp.SnmpTrapConfig;
import com.e2e.stingray.core.data.model.snmp.SnmpTrapGroup;
import com.e2e.stingray.core.service.ServiceException;
import com.e2e.stingray.core.service.device.DeviceFilterService;
import com.e2e.stingray.core.service.device.DeviceGroupService;
import com.e2e.stingray.core.service.device.DeviceService;
import com.e2e.stingray.core.service.service.AbstractManagedService;
import com.e2e.stingray.core.service.snmp.SnmpTrapConfigService;
import com.e2e.stingray.core.service.snmp.SnmpTrapGroupService;
import com.e2e.stingray.snmp.service.SnmpDeviceService;
import com.e2e.stingray.snmp.trap.HandleSnmpTrapAlert;
import com.e2e.stingray.snmp.trap.SnmpTrap;
import com.e2e.stingray.snmp.trap.SnmpTrapEvent;
import com.e2e.stingray.snmp.trap.SnmpTrapListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.smi.VariableBinding;

@ApplicationScoped
public class SnmpTrapReceiver extends AbstractManagedService {

    private static final Logger logger = LoggerFactory.getLogger(SnmpTrapReceiver.class);

    @Inject private DeviceGroupService deviceGroupService;
    @Inject private DeviceFilterService deviceFilterService;
    @Inject private SnmpTrapConfigService trapConfigService;
    @Inject private SnmpTrapGroupService trapGroupService;
    @Inject private SnmpTrapListener snmpTrapListener;
    @Inject private SnmpDeviceService snmpDeviceService;
    @Inject private DeviceService deviceService;

    /**
     * These maps are filled in startService, and reloaded on a configuration update while the
     * listener is stopped.
     */
    private final Map<DeviceFilter, List<String>> deviceTrapGroups = new HashMap<>();
    /**
     * Key is the trap group name; the value holds that group's configs in retrieval order.
     */
    private final Map<String, List<SnmpTrapConfig>> trapConfigs = new HashMap<>();
    /**
     * Key is the trap group name, used to find the trap-id OID and the id-to-name table.
     */
    private final Map<String, SnmpTrapGroup> trapGroups = new HashMap<>();

    public void startService() {
        try {
            logger.info("Snmp Trap Receiver started");

            // The maps are filled before the listener starts, so the first trap already sees them.
            loadDeviceTrapGroups();
            loadTrapConfigs();
            loadTrapGroups();

            snmpTrapListener.start(this::handleTrap);

        } catch (Exception e) {
            throw new ServiceException("Could not start Snmp Trap Receiver", e);
        }
    }

    public void onSnmpTrapConfigurationUpdate() {
        snmpTrapListener.stop();
        try {
            loadDeviceTrapGroups();
            loadTrapConfigs();
            loadTrapGroups();
        } finally {
            // The listener runs again even when a reload fails.
            snmpTrapListener.start(this::handleTrap);
        }
    }

    private void loadDeviceTrapGroups() {
        Iterable<DeviceGroup> deviceGroups = deviceGroupService.retrieveDeviceGroups();

        // DeviceGroups without trap groups are skipped. If two groups resolve to equal filters,
        // put keeps the later one.
        deviceTrapGroups.clear();
        StreamSupport.stream(deviceGroups.spliterator(), false)
                .filter(g -> ListUtils.isNotNullAndNotEmpty(g.getSnmpTrapGroups()))
                .forEach(g -> deviceTrapGroups.put(getDeviceFilter(g.getName()), g.getSnmpTrapGroups()));
    }

    private DeviceFilter getDeviceFilter(String filter) {
        // The filter is looked up by the device group's name.
        return deviceFilterService.retrieveDeviceFilter(filter);
    }

    private void loadTrapConfigs() {
        Iterable<SnmpTrapConfig> trapConfigs = trapConfigService.retrieveSnmpTrapConfigs();

        this.trapConfigs.clear();
        // groupingBy keeps retrieval order inside each group. getTrapConfig relies on this because
        // the first OID match wins.
        this.trapConfigs.putAll(StreamSupport.stream(trapConfigs.spliterator(), false)
                .collect(Collectors.groupingBy(SnmpTrapConfig::getGroup)));
    }

    private void loadTrapGroups() {
        Iterable<SnmpTrapGroup> trapGroups = trapGroupService.retrieveSnmpTrapGroups();

        this.trapGroups.clear();
        // toMap throws IllegalStateException on a duplicate group name. At startup that becomes a
        // ServiceException. During an update the listener still restarts, with this map already
        // cleared.
        this.trapGroups.putAll(StreamSupport.stream(trapGroups.spliterator(), false)
                .collect(Collectors.toMap(SnmpTrapGroup::getName, g -> g)));
    }

    private void handleTrap(SnmpTrap snmpTrap) {
        logger.debug("handle SNMP trap: {}", snmpTrap);

        // On arrival, sourceId holds the sender's IP address.
        Device device = getDeviceByIp(snmpTrap.getSourceId());
        if (device == null) {
            logger.info("device not found for snmp trap source IP {}", snmpTrap.getSourceId());
            return;
        }

        // From here on, sourceId carries the device id, which the action sees.
        snmpTrap.setSourceId(device.getId());

        SnmpTrapConfig snmpTrapConfig = getTrapConfig(device, snmpTrap.getTrapOid());

        if (snmpTrapConfig != null) {
            snmpTrap.setTrapEvent(getTrapEvent(snmpTrap, snmpTrapConfig));
            snmpTrapConfig.getAction().execute(snmpTrap, snmpTrapConfig);
        } else {
            // No matching config: the default alert handler runs with a null config, and no trap
            // event is set on the trap.
            new HandleSnmpTrapAlert().execute(snmpTrap, null);
        }
    }

    private Device getDeviceByIp(String ipAddress) {
        // A blank IP yields null, and the trap is dropped by handleTrap.
        if (StringUtils.isBlank(ipAddress)) {
            return null;
        }

        // First: Search for an SNMP type device that matches ip address 
        Device device = snmpDeviceService.getDeviceByIp(ipAddress);

        // Second: If not found then search for an access point that matches ip address.
        if (device == null) {
            // The fallback matches on both the IP and the role "AccessPoint"; the first result is
            // used.
            final DevicePredicate predicate = PredicateBuilder.and(PredicateBuilder.isEqualTo(CoreDeviceData.IP_ADDRESS,
                    ipAddress)).and(PredicateBuilder.isEqualTo(CoreDeviceData.ROLE, "AccessPoint"));

            Iterable<Device> devices = deviceService.retrieveDevicesByPredicate(predicate);
            device = StreamSupport.stream(devices.spliterator(), false).findFirst().orElse(null);
        }

        return device;
    }

    private SnmpTrapConfig getTrapConfig(Device device, String trapOid) {
        // Groups are tried in the filter's list order, and configs in load order. With groups [A,
        // B] both configuring the same OID, A's config wins.
        for (String group : getTrapGroups(device)) {
            // getOrDefault covers a group name that has no configs.
            for (SnmpTrapConfig trapConfig : trapConfigs.getOrDefault(group, Collections.emptyList())) {
                if (trapConfig.getOid().equals(trapOid)) {
                    return trapConfig;
                }
            }
        }

        return null;
    }

    private List<String> getTrapGroups(Device device) {
        // Iteration order of the HashMap keys is not defined. A device that matches several
        // filters may therefore get any one of their group lists.
        DeviceFilter filter = deviceTrapGroups.keySet().stream()
                .filter(f -> f.getPredicate().test(device)).findFirst().orElse(null);

        return filter != null ? deviceTrapGroups.get(filter) : Collections.emptyList();
    }

    private SnmpTrapEvent getTrapEvent(SnmpTrap snmpTrap, SnmpTrapConfig snmpTrapConfig) {
        SnmpTrapGroup trapGroup = trapGroups.get(snmpTrapConfig.getGroup());

        // The trap id is the value of the binding at the group's trapOid, if the trap carries one.
        String trapId = trapGroup != null ? getVariable(snmpTrap, trapGroup.getTrapOid()) : null;
        // The binding's value must be a decimal integer here, or Integer.valueOf throws
        // NumberFormatException.
        Integer trapIdInt = trapId != null ? Integer.valueOf(trapId) : null;
        // The name is looked up in the group's traps map by the id in its string form.
        String trapName = trapId != null ? trapGroup.getTraps().get(trapId) : null;
        String alertId = getVariable(snmpTrap, snmpTrapConfig.getAlertOid());

        return new SnmpTrapEvent(trapIdInt, trapName, alertId);
    }

    private String getVariable(SnmpTrap snmpTrap, String oid) {
        if (oid == null) {
            return null;
        }

        VariableBinding vb = snmpTrap.getVariables().stream()
                .filter(v -> oid.equals(v.getOid().toString())).findFirst().orElse(null);

        // The OID is matched against the dotted string form of each binding's OID, and the first
        // match's value is returned as text.
        return vb != null ? vb.toValueString() : null;
    }

    public void stopService() {
        logger.debug("Snmp Trap Receiver stopped");

        // Only the listener is stopped; the loaded maps stay as they are.
        snmpTrapListener.stop();
    }
}
