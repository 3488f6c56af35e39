package com.e2e.pulsenet.service.snmp.service;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.snmp.SnmpStatus;

import java.util.List;

/**
 * Class used to summarize the SNMP status of a collection of {@link Device} references representing
 * entities targeted for an SNMP poll operation. Initialized with the collection of interest, from which
 * the statistics are computed.
 */
public class SNMPStatusSummary {
    /**
     * numDevices counts every device, so it exceeds the four status counters' sum when a status is
     * null or not one of those four.
     */
    int numDevices = 0;
    int numDevicesCompletedSNMP = 0;
    int numDevicesWarning = 0;
    int numDevicesError = 0;
    int numDevicesMACsNotMatching = 0;

    public SNMPStatusSummary(List<Device> devices) {
        computeStatistics(devices);
    }

    /**
     * Builds a summary from counts that are already computed.
     */
    SNMPStatusSummary(int numDevices, int numDevicesCompletedSNMP, int numDevicesWarning, int numDevicesError, int numDevicesMACsNotMatching) {
        this.numDevices = numDevices;
        this.numDevicesCompletedSNMP = numDevicesCompletedSNMP;
        this.numDevicesWarning = numDevicesWarning;
        this.numDevicesError = numDevicesError;
        this.numDevicesMACsNotMatching = numDevicesMACsNotMatching;
    }

    /**
     * Adds to the current counts instead of resetting them, so passing the same list twice counts
     * it twice. A null list adds nothing.
     */
    public void computeStatistics(List<Device> devices) {
        if (devices != null) {
            for (Device device : devices) {
                numDevices++;
                SnmpStatus snmpStatus = device.getDataAsEnum(CoreDeviceData.SNMP_STATUS);
                if (snmpStatus != null) {
                    switch (snmpStatus) {
                        case STATUS_OK:
                            numDevicesCompletedSNMP++;
                            break;
                        case STATUS_WARN:
                            numDevicesWarning++;
                            break;
                        case STATUS_ERROR:
                            numDevicesError++;
                            break;
                        case STATUS_MAC_DOES_NOT_MATCH:
                            numDevicesMACsNotMatching++;
                            break;
                    }
                }
            }
        }
    }

    public int getNumDevicesCompletedSNMP() {
        return numDevicesCompletedSNMP;
    }

    public int getNumDevicesWarning() {
        return numDevicesWarning;
    }

    public int getNumDevicesError() {
        return numDevicesError;
    }

    public int getNumDevicesMACsNotMatching() {
        return numDevicesMACsNotMatching;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder(50);
        stringBuilder.append("numDevices=").append(numDevices);
        stringBuilder.append(", completions: ").append(numDevicesCompletedSNMP);
        // Errors and warnings are reported together as one number.
        stringBuilder.append(", errors: ").append((numDevicesError + numDevicesWarning));
        stringBuilder.append(", MAC mismatch: ").append(numDevicesMACsNotMatching);
        return stringBuilder.toString();
    }

    /**
     * Adds two instances of this class together and returns the result.
     *
     * @param one One operand
     * @param other The other operand
     * @return A new SNMP stats instance representing the sum of the operands (one + other)
     */
    public static SNMPStatusSummary add(final SNMPStatusSummary one, final SNMPStatusSummary other) {
        // Both operands must be non-null. Neither is changed; the sum is a new instance.
        return new SNMPStatusSummary(one.numDevices + other.numDevices,
                one.numDevicesCompletedSNMP + other.numDevicesCompletedSNMP,
                one.numDevicesWarning + other.numDevicesWarning,
                one.numDevicesError + other.numDevicesError,
                one.numDevicesMACsNotMatching + other.numDevicesMACsNotMatching);
    }

    /**
     * Computes the summaries of two lists of {@code Devices} and returns their sum.
     *
     * @param devices The first list of devices.
     * @param freshDevices The second list of devices.
     * @return A new SNMP stats instance representing the sum of the summaries of both lists.
     */
    public static SNMPStatusSummary add(final List<Device> devices, final List<Device> freshDevices) {
        // Null lists are allowed and contribute zeros.
        return SNMPStatusSummary.add(new SNMPStatusSummary(devices), new SNMPStatusSummary(freshDevices));
    }
}
