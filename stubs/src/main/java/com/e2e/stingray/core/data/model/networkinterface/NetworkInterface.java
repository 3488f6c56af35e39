// Stand-in for the platform: one network interface of a device.
package com.e2e.stingray.core.data.model.networkinterface;

import com.e2e.stingray.core.data.model.device.DeviceObject;

public class NetworkInterface extends DeviceObject {

    public NetworkInterface() {
    }

    public NetworkInterface(String id) {
        super(id);
    }
}
