// Stand-in for the platform: the platform's common event data keys.
package com.e2e.stingray.core.data.model.event;

import com.e2e.stingray.core.data.model.device.DeviceData;

public final class CoreEventData {

    public static final DeviceData CLEARED = new DeviceData("cleared");
    public static final DeviceData MESSAGE = new DeviceData("message");
    public static final DeviceData SUMMARY = new DeviceData("summary");

    private CoreEventData() {
    }
}
