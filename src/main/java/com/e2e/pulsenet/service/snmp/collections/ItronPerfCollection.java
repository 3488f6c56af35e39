/*
 * Collects performance data for an Itron collection point: uptime, interfaces with their MAC
 * addresses and statistics, then core and battery sensor readings. Sensors are found through the
 * indexes of the table under 1.3.6.1.2.1.99.1.1. Each sensor's description, read from the
 * entPhysicalDescrOID column at the same index, decides which device field its value goes to.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.pulsenet.service.snmp.networkinterface.NetworkInterfaceHandleType;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItronPerfCollection extends ItronCollection {

    private static final Logger logger = LoggerFactory.getLogger(ItronPerfCollection.class);
    /**
     * The pattern matches anywhere in a description and only pre-filters sensors before the exact
     * names in the switch below.
     */
    private static final Pattern SENSOR_PATTERN = Pattern.compile("Temperature|Voltage|Current");

    public ItronPerfCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }

    @Override
    public void collectData() {
        device.setData(CoreDeviceData.ROLE, "CollectionPoint");
        device.setData(CoreDeviceData.MODEL_NUMBER, "Itron");

        if (hasSnmpError()) {
            return;
        }
        setUptime();

        List<NetworkInterface> networkInterfaces = new ArrayList<>();
        networkInterfaces.addAll(
                DeviceCollectionUtils.handleNetworkInterface(NetworkInterfaceHandleType.ITRON_PERFORMANCE, device, snmpContext));

        String actualMacAddress = setMacAndDescription(networkInterfaces);
        // A rejected MAC stops collection before interfaces, statistics or sensors are stored,
        // while uptime set above remains.
        if (!checkMacAddress(actualMacAddress)) {
            return;
        }

        device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
        device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());

        setInterfaceStats();

        String entPhysicalDescrOID = "1.3.6.1.2.1.47.1.1.1.1.2";
        String entValueOID = "1.3.6.1.2.1.99.1.1.1.4";

        snmp.findIndexes("1.3.6.1.2.1.99.1.1").forEach(sensorIdx -> {
            String sensorDescr = snmp.findVarAsString(entPhysicalDescrOID + "." + sensorIdx);
            // A sensor index with no description is skipped.
            if (sensorDescr == null) {
                return;
            }

            Matcher m = SENSOR_PATTERN.matcher(sensorDescr);
            // Descriptions without Temperature, Voltage or Current are ignored silently. For
            // example, Fan Speed is never read, while Core 3.3 Voltage passes and is stored as
            // CORE3DOT3_VOLTAGE.
            if (m.find()) {
                // The value is read before the description is matched exactly, and the predicate
                // rejects zero readings.
                Double sensorValue = snmp.findVarAsDouble(entValueOID + "." + sensorIdx, d -> d != 0);

                switch (sensorDescr) {
                    case "Core Temperature":
                        device.setData(CoreDeviceData.TEMPERATURE, sensorValue);
                        break;
                    case "Core 1.2 Voltage":
                        device.setData(MdsData.CORE1DOT2_VOLTAGE, sensorValue);
                        break;
                    case "Core 1.2 Current":
                        device.setData(MdsData.CORE1DOT2_CURRENT, sensorValue);
                        break;
                    case "Core 3.3 Voltage":
                        device.setData(MdsData.CORE3DOT3_VOLTAGE, sensorValue);
                        break;
                    case "Core 3.3 Current":
                        device.setData(MdsData.CORE3DOT3_CURRENT, sensorValue);
                        break;
                    case "Battery Temperature":
                        device.setData(CoreDeviceData.BATTERY_TEMPERATURE, sensorValue);
                        break;
                    case "Battery Voltage":
                        device.setData(CoreDeviceData.BATTERY_VOLTAGE, sensorValue);
                        break;
                    case "Battery Current":
                        device.setData(CoreDeviceData.BATTERY_CURRENT, sensorValue);
                        break;
                    // A description that passes the pattern but has no exact case, such as Board
                    // Temperature, still has its value read, but the value is only logged at info
                    // with the device IP.
                    default:
                        logger.info("Create Topology({}) - Unknown metric reported by Itron ({})",
                                deviceIPAddress, sensorDescr);
                }
            }
        });
    }
}
