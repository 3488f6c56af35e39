/*
 * Builds the stored picture of one Orbit device from a single SNMP poll: system and firmware
 * facts, GPS position and time, network interfaces, serial ports, and the device's role.
 * collectData is the only entry point and drives every private helper in a fixed order: scalar
 * values first, then interfaces, then role, then parent links for remotes and tail-end links held
 * in the shared snmpContext, then remote discovery and, for dual platforms, the sibling link.
 * Later steps read values that earlier steps wrote to the device, so the order inside collectData
 * matters. Parent and sibling lookups search already-known devices through the device service.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.pulsenet.common.model.types.LnDeviceMode;
import com.e2e.pulsenet.common.model.types.LwDeviceMode;
import com.e2e.pulsenet.common.model.types.MdsGpsFixMode;
import com.e2e.pulsenet.common.model.types.MprPlatformType;
import com.e2e.pulsenet.common.model.types.NxDeviceMode;
import com.e2e.pulsenet.common.model.types.SerialPort;
import com.e2e.pulsenet.service.snmp.model.DeviceModelParser;
import com.e2e.pulsenet.service.snmp.networkinterface.orbit.OrbitInterfaceHandleType;
import com.e2e.pulsenet.service.snmp.service.SnmpServiceLocator;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.device.DeviceObject;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.query.DevicePredicate;
import com.e2e.stingray.core.data.model.query.PredicateBuilder;
import com.e2e.stingray.snmp.collections.AbstractCollection;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrbitConfigCollection extends AbstractCollection {
    private final static Logger logger = LoggerFactory.getLogger(OrbitConfigCollection.class);

    /**
     * Parsing needs milliseconds and a numeric offset such as +0000, so a GPS time ending in a
     * bare Z is rewritten before it reaches this formatter.
     */
    private static final DateTimeFormatter GPS_DATE_FORMATTER = DateTimeFormatter
            .ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .withZone(ZoneId.of("UTC"));
    /**
     * Working value for setDeviceRole and the update*Role methods; it is reset to "Orbit" at the
     * start of each setDeviceRole call, so nothing carries over between polls.
     */
    private String role;

    public OrbitConfigCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }

    @Override
    public void collectData() {
        // When the poll reported an SNMP error, the device is left exactly as it was and no
        // parent, remote or sibling work runs.
        if (hasSnmpError()) {
            return;
        }
        device.setData(CoreDeviceData.NAME, snmp.findVarAsString("sysName.0"));
        device.setData(CoreDeviceData.DEVICE_LOCATION, snmp.findVarAsString("sysLocation.0"));
        device.setData(CoreDeviceData.DESCRIPTION, snmp.findVarAsString("sysDescr.0"));
        device.setData(CoreDeviceData.DEVICE_CONTACT, snmp.findVarAsString("sysContact.0"));
        device.setData(CoreDeviceData.SERIAL_NUMBER, snmp.findVarAsString("MDS-SYSTEM-MIB::mSysSerialNumberPlatform.0"));
        device.setData(MdsData.CORE_SERIAL_NUMBER, snmp.findVarAsString("MDS-SYSTEM-MIB::mSysSerialNumberCore.0"));
        device.setData(MdsData.MPR_PLATFORM_TYPE,
                snmp.findEnumVar(MprPlatformType.class, "MDS-SYSTEM-MIB::mSysMprPlatformType.0"));
        device.setData(MdsData.CHASSIS_SERIAL_NUMBER, snmp.findVarAsString("MDS-SYSTEM-MIB::mSysMprChassisSerialNumber.0"));

        String prodConfig = snmp.findVarAsString("MDS-SYSTEM-MIB::mSysProductConfiguration.0");
        device.setData(MdsData.PROD_CONFIG, prodConfig);
        device.setData(CoreDeviceData.MODEL_NUMBER, DeviceModelParser.parse(prodConfig));
        device.setData(MdsData.SYSTEM_GUID, snmp.findVarAsString("MDS-SYSTEM-MIB::mSysGuid.0"));

        // Image 1 counts as active only when the value is exactly "1"; any other value, including
        // null, makes image 2 the active one.
        boolean image1Active = "1".equals(snmp.findVarAsString("MDS-SYSTEM-MIB::mSysActive.1"));

        device.setData(CoreDeviceData.FIRMWARE_VERSION_IMAGE1, snmp.findVarAsString("MDS-SYSTEM-MIB::mSysVersion.1"));
        device.setData(CoreDeviceData.FIRMWARE_VERSION_IMAGE2, snmp.findVarAsString("MDS-SYSTEM-MIB::mSysVersion.2"));
        device.setData(CoreDeviceData.ACTIVE_FIRMWARE_IMAGE, image1Active ? 1 : 2);
        // Reads back the image versions written just above, so this must stay after both
        // FIRMWARE_VERSION_IMAGE setters.
        device.setData(CoreDeviceData.FIRMWARE_VERSION, image1Active ?
                device.getDataAsString(CoreDeviceData.FIRMWARE_VERSION_IMAGE1) :
                device.getDataAsString(CoreDeviceData.FIRMWARE_VERSION_IMAGE2));

        device.setData(MdsData.MDS_GPS_FIX_MODE,
                snmp.findEnumVar(MdsGpsFixMode.class, "MDS-SERVICE-GPS-MIB::mGpsStatusFixMode.0"));
        setGpsData("MDS-SERVICE-GPS-MIB::mGpsStatusLatitude.0", "MDS-SERVICE-GPS-MIB::mGpsStatusLongitude.0",
                "MDS-SERVICE-GPS-MIB::mGpsStatusAltitude.0", CoreDeviceData.GPS_LATITUDE,
                CoreDeviceData.GPS_LONGITUDE, CoreDeviceData.GPS_ALTITUDE);

        String gpsTime = snmp.findVarAsString("MDS-SERVICE-GPS-MIB::mGpsStatusTime.0");
        // Values beginning with 1970 or equal to "n/a" leave GPS_TIME unset rather than stored.
        if (gpsTime != null && !gpsTime.startsWith("1970") && !gpsTime.equals("n/a")) {
            try {
                Date date = Date.from(
                        ZonedDateTime.parse(gpsTime.replaceAll("Z$", "+0000"), GPS_DATE_FORMATTER).toInstant());
                device.setData(CoreDeviceData.GPS_TIME, date);
            } catch (Exception e) {
                logger.debug("could not parse gpsTime", e);
            }
        }

        device.setData(CoreDeviceData.GPS_SPEED, snmp.findVarAsDouble("MDS-SERVICE-GPS-MIB::mGpsStatusSpeed.0"));
        device.setData(CoreDeviceData.GPS_HEADING, snmp.findVarAsDouble("MDS-SERVICE-GPS-MIB::mGpsStatusHeading.0"));

        // The ten interface types are gathered into one list, so TOTAL_NETWORK_INTERFACES counts
        // all of them and setDeviceRole sees the modes of every type.
        final List<NetworkInterface> networkInterfaces = new ArrayList<NetworkInterface>();
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_CONFIGURATION, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_CONFIGURATION_CELL, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_CONFIGURATION_WIFI_STATION, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_CONFIGURATION_WIFI_ACCESS_POINT, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_CONFIGURATION_NX_ACCESS_POINT, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_CONFIGURATION_NX_REMOTE, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_CONFIGURATION_LN_ACCESS_POINT, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_CONFIGURATION_LN_REMOTE, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_CONFIGURATION_LW_ACCESS_POINT, device, snmpContext));
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(OrbitInterfaceHandleType.ORBIT_CONFIGURATION_LW_REMOTE, device, snmpContext));
        device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
        device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());
        device.setData(MdsData.SERIAL_PORTS, getSerialPorts());

        // Role must be computed from the list built above, not from device data, because it
        // inspects each interface's NX, LN and LW mode.
        setDeviceRole(networkInterfaces);

        setRemoteParent();
        setTailEndLinkParent();

        discoverRemotes(SnmpServiceLocator.getSnmpService(), "MDS-IF-NX-MIB::mIfNxStatusConnRemIpAddress");
        discoverRemotes(SnmpServiceLocator.getSnmpService(), "MDS-IF-LN-MIB::mIfLnStatusConnRemIpAddress");
        discoverRemotes(SnmpServiceLocator.getSnmpService(), "MDS-IF-LW-MIB::mIfLwStatusConnRemIpAddress");

        // isRedundant reads MPR_PLATFORM_TYPE, which was set near the top of this method, so the
        // sibling check must stay after that setter.
        if (isRedundant()) {
            updateSibling();
        }
    }

    /*
     * entity serial port
     */
    private List<SerialPort> getSerialPorts() {
        // Each row index of the terminal-server table yields at most one port; rows whose port id
        // cannot be read are dropped by the null filter.
        Set<String> indexes = snmp.findIndexes("MDS-SERIAL-MIB::mSerTermServerStatusTable");
        return indexes.stream().map(this::getSerialPort)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    private SerialPort getSerialPort(String idx) {
        // The row index is appended to the column OID, for example index 3 gives the
        // mSerTermServerSerialPort OID followed by ".3"; the description and enabled lookups below
        // use the same index.
        String id = snmp.findVarAsString(
                SnmpFunctor.getVariableOid("MDS-SERIAL-MIB::mSerTermServerSerialPort") + "." + idx);
        if (id == null) {
            return null;
        }
        SerialPort serialPort = new SerialPort(id);

        serialPort.setData(CoreDeviceData.DESCRIPTION, snmp.findVarAsString(
                SnmpFunctor.getVariableOid("MDS-SERIAL-MIB::mSerTermServerDescription") + "." + idx));

        serialPort.setData(CoreDeviceData.ENABLED, parseEnabled(
                SnmpFunctor.getVariableOid("MDS-SERIAL-MIB::mSerTermServerEnabled") + "." + idx));

        return serialPort;
    }

    /*
     * entity role
     */
    @SuppressWarnings("unchecked")
    private void setDeviceRole(List<NetworkInterface> networkInterfaces) {
        // Ends as "AccessPoint" if any interface mode is ACCESSPOINT, as "Remote" if there is at
        // least one mode and none is ACCESSPOINT, and stays "Orbit" when no interface carries a
        // mode. For example, an NX remote mode followed by an LN access-point mode gives Remote
        // and then AccessPoint.
        role = "Orbit";
        networkInterfaces.stream()
                .map(i -> i.getDataAsEnum(MdsData.NX_DEVICE_MODE))
                .filter(Objects::nonNull)
                .forEach(m -> updateNxRole((NxDeviceMode) m));

        networkInterfaces.stream()
                .map(i -> i.getDataAsEnum(MdsData.LN_DEVICE_MODE))
                .filter(Objects::nonNull)
                .forEach(m -> updateLnRole((LnDeviceMode) m));

        networkInterfaces.stream()
                .map(i -> i.getDataAsEnum(MdsData.LW_DEVICE_MODE))
                .filter(Objects::nonNull)
                .forEach(m -> updateLwRole((LwDeviceMode) m));

        device.setData(CoreDeviceData.ROLE, role);
    }

    private void updateNxRole(NxDeviceMode mode) {
        // AccessPoint is sticky, so the result does not depend on the order in which interfaces or
        // the NX/LN/LW streams are visited.
        if (role.equals("AccessPoint")) {
            return;
        }
        if (mode == NxDeviceMode.ACCESSPOINT) {
            role = "AccessPoint";
        } else {
            role = "Remote";
        }
    }

    private void updateLnRole(LnDeviceMode mode) {
        // Same sticky rule as updateNxRole, so an LN mode can never downgrade an AccessPoint
        // already set.
        if (role.equals("AccessPoint")) {
            return;
        }
        if (mode == LnDeviceMode.ACCESSPOINT) {
            role = "AccessPoint";
        } else {
            role = "Remote";
        }
    }

    private void updateLwRole(LwDeviceMode mode) {
        // Same sticky rule as the NX and LN variants.
        if (role.equals("AccessPoint")) {
            return;
        }
        if (mode == LwDeviceMode.ACCESSPOINT) {
            role = "AccessPoint";
        } else {
            role = "Remote";
        }
    }

/*
 * entity parent
 */

    @SuppressWarnings("unchecked")
    private void setRemoteParent() {
        // Relies on the context holding a device list under "apRemotes"; each remote is parented
        // to its gateway when the gateway MAC resolves to a single device, and otherwise to the
        // device being collected.
        List<Device> remotes = (List<Device>) snmpContext.get("apRemotes");
        remotes.forEach(r -> {
            Device gateway = getGateway(r);
            r.setData(CoreDeviceData.PARENT, gateway != null ? gateway.getId() : this.deviceId);
        });
    }

    private Device getGateway(Device remote) {
        String gatewayMacAddress = remote.getDataAsString(MdsData.GATEWAY_MAC_ADDRESS);
        return gatewayMacAddress == null ? null : findDeviceByMacAddress(gatewayMacAddress);
    }

    @SuppressWarnings("unchecked")
    private void setTailEndLinkParent() {
        // Tail-end links without a remote MAC keep their current parent. With a MAC, the parent
        // becomes the matched device's id, or null when no single match exists, which clears any
        // earlier parent.
        List<Device> tailEndLinks = (List<Device>) snmpContext.get("tailEndLinks");
        tailEndLinks.forEach(t -> {
            String remoteMacAddress = t.getDataAsString(MdsData.REMOTE_MAC_ADDRESS);
            if (remoteMacAddress != null) {
                Device remote = findDeviceByMacAddress(remoteMacAddress);
                t.setData(CoreDeviceData.PARENT, Optional.ofNullable(remote)
                        .map(DeviceObject::getId)
                        .orElse(null));
            }
        });
    }

    /**
     * The search matches devices that have any network interface with this MAC address.
     */
    private Device findDeviceByMacAddress(String macAddress) {
        DevicePredicate p = PredicateBuilder.isTrue(CoreDeviceData.NETWORK_INTERFACES,
                PredicateBuilder.isEqualTo(CoreDeviceData.MAC_ADDRESS, macAddress));
        Iterator<Device> devices = SnmpServiceLocator.getSnmpDeviceService().getAuthorizedDevices(p).iterator();
        Device device = null;
        // Only a unique match is returned: zero results or two or more results both yield null, so
        // an ambiguous MAC never picks an arbitrary parent.
        if (devices.hasNext()) {
            device = devices.next();
            if (devices.hasNext()) {
                logger.debug("multiple devices found for mac address: {}", macAddress);
                device = null;
            }
        }
        return device;
    }

    /*
     * redundant sibling
     */
    private boolean isRedundant() {
        MprPlatformType type = device.getDataAsEnum(MdsData.MPR_PLATFORM_TYPE);
        // Only the DUAL_1 and DUAL_2 platform types are treated as redundant; a missing platform
        // type counts as not redundant.
        return (type == MprPlatformType.DUAL_1) || (type == MprPlatformType.DUAL_2);
    }

    private void updateSibling() {
        Device sibling = findSibling();
        // When no sibling is found, SIBLING is left unchanged rather than cleared.
        if (sibling != null) {
            device.setData(CoreDeviceData.SIBLING, sibling.getId());
        }
    }

    private Device findSibling() {
        // A device without a chassis serial number cannot be paired, so no query is made.
        String serialNumber = device.getDataAsString(MdsData.CHASSIS_SERIAL_NUMBER);
        if (serialNumber == null) {
            return null;
        }
        // The sibling shares the chassis serial number but has a different device id, which keeps
        // the device from matching itself.
        DevicePredicate p = PredicateBuilder
                .and(PredicateBuilder.isEqualTo(MdsData.CHASSIS_SERIAL_NUMBER, serialNumber))
                .and(PredicateBuilder.isNotEqualTo(CoreDeviceData.DEVICE_ID, this.device.getId()));
        Iterator<Device> devices = SnmpServiceLocator.getSnmpDeviceService().getAuthorizedDevices(p).iterator();
        // If several devices share the chassis serial, the first one returned by the service is
        // used.
        return devices.hasNext() ? devices.next() : null;

    }

}
