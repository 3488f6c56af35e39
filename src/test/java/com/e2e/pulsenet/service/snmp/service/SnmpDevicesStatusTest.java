/*
 * Checks how SnmpDevicesStatus tracks failures, skips and successes for each device to decide
 * blackout, retry and up or down status. Here it is built so that the third failure in a row
 * blacks a device out and the second skip triggers a retry.
 */
package com.e2e.pulsenet.service.snmp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e2e.pulsenet.service.snmp.service.SnmpDevicesStatus.DeviceStatus;

import org.junit.jupiter.api.Test;

class SnmpDevicesStatusTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty status.
     */
    private final SnmpDevicesStatus status = new SnmpDevicesStatus(3, 2);

    @Test
    void theThirdFailureInARowBlacksTheDeviceOut() {
        status.addFailure("a");
        status.addFailure("a");
        // Two failures stay below the limit of three.
        assertFalse(status.isBlackedOut("a"));

        status.addFailure("a");
        assertTrue(status.isBlackedOut("a"));
        assertEquals(DeviceStatus.DOWN, status.currentDeviceStatus("a"));
    }

    @Test
    void aFailedDeviceIsRetriedAfterTheIntervalOfSkipsAndAFailureRestartsTheCount() {
        status.addFailure("a");
        status.addSkipFailedDevice("a");
        // One skip is short of the interval of two; the second reaches it.
        assertFalse(status.isTriggeringRetry("a"));

        status.addSkipFailedDevice("a");
        assertTrue(status.isTriggeringRetry("a"));

        status.addFailure("a");
        // A new failure sets the skip count back, so no retry is due.
        assertFalse(status.isTriggeringRetry("a"));
    }

    @Test
    void aSuccessResetsFailuresAndSkips() {
        for (int i = 0; i < 3; i++) {
            status.addFailure("a");
        }
        status.addSkipFailedDevice("a");
        status.addSkipFailedDevice("a");

        status.addSuccess("a");
        assertEquals(DeviceStatus.UP, status.currentDeviceStatus("a"));
        assertFalse(status.isBlackedOut("a"));
        assertFalse(status.isTriggeringRetry("a"));

        status.addFailure("a");
        status.addFailure("a");
        // Only two failures since the success, which shows the count started again from zero.
        assertFalse(status.isBlackedOut("a"));
    }

    @Test
    void aNeverSeenDeviceIsUnknownAndNotBlackedOut() {
        status.addFailure("a");

        // Only a has any history; b was never recorded.
        assertEquals(DeviceStatus.UNKNOWN, status.currentDeviceStatus("b"));
        assertFalse(status.isBlackedOut("b"));
    }
}
