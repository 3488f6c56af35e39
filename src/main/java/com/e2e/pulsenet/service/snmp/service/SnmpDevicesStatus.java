package com.e2e.pulsenet.service.snmp.service;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keep track of failed devices like the black-outs ...
 */
public class SnmpDevicesStatus {

    private static final Logger logger = LoggerFactory
            .getLogger(SnmpDevicesStatus.class);

    public enum DeviceStatus { UP, DOWN, UNKNOWN }

    /**
     * Failure count at which a device counts as blacked out; at zero or below, every device, even
     * one never seen, is blacked out.
     */
    private int blackoutThreshold;

    private Multiset<String> deviceFailureCounts;

    // keep track of special devices we skip
    private Multiset<String> deviceSkipCounts;
    private int retryInterval;

    // keep track of the most recent status from the device
    private Map<String, DeviceStatus> mostRecentDeviceStatus;

    /**
     * The ctor
     * @param blackoutThreshold number of failures after which a device is blacked out
     * @param retryInterval number of skips after which a failed device is retried
     */
    public SnmpDevicesStatus(final int blackoutThreshold, int retryInterval) {
        this.blackoutThreshold = blackoutThreshold;
        this.deviceFailureCounts = HashMultiset.create();
        this.deviceSkipCounts = HashMultiset.create();
        this.retryInterval = retryInterval;
        this.mostRecentDeviceStatus = new HashMap<>();
    }

    /**
     * @return true if we should black-out this device
     */
    public boolean isBlackedOut(final String deviceId) {

        // A missing device counts as 0 failures. With a threshold of 3, the third failure in a row
        // without a success blacks the device out.
        if (deviceFailureCounts.count(deviceId) >= blackoutThreshold) {
            return true;
        }

        return false;
    }

    /**
     * 
     * @param deviceId
     * @return true if the trigger conditions to check a skipped device has hit
     */
    public boolean isTriggeringRetry(String deviceId) {
        // A retry interval of 0 or below means every skip triggers a retry.
        return deviceSkipCounts.count(deviceId) >= this.retryInterval;
    }

    /**
     * keep count of number of skipped failed devices
     * 
     * @param deviceId
     */
    public void addSkipFailedDevice(String deviceId) {
        this.deviceSkipCounts.add(deviceId);
    }

    /**
     * @param deviceId
     */
    public void addFailure(final String deviceId) {
        // Failures build up across calls and only go back to zero on a success.
        this.deviceFailureCounts.add(deviceId);

        // A failure resets the skip count, so with an interval of 5 the next retry comes after
        // five more skips.
        this.mostRecentDeviceStatus.put(deviceId, DeviceStatus.DOWN);

        // reset count of skipped-failed-device
        this.deviceSkipCounts.setCount(deviceId, 0);
    }

    /**
     *
     * @param deviceId
     */
    public void addSuccess(final String deviceId) {
        // First, reset to 0 for failure. 
        this.deviceFailureCounts.setCount(deviceId, 0);

        // Reset to 0 failed-skipped-counts
        this.deviceSkipCounts.setCount(deviceId, 0);

        this.mostRecentDeviceStatus.put(deviceId, DeviceStatus.UP);
    }

    /**
     * @param deviceId
     * @return the most recent status reported by this device
     */
    public DeviceStatus currentDeviceStatus(final String deviceId) {
        // Devices that never reported anything show as UNKNOWN, not DOWN.
        if (this.mostRecentDeviceStatus.containsKey(deviceId)) {
            return this.mostRecentDeviceStatus.get(deviceId);
        } else {
            return DeviceStatus.UNKNOWN;
        }
    }
}
