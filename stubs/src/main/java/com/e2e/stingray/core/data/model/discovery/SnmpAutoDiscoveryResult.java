// Stand-in for the platform: the eligible devices an auto discovery found.
package com.e2e.stingray.core.data.model.discovery;

import com.e2e.stingray.core.data.model.device.Device;

import java.util.List;

public class SnmpAutoDiscoveryResult extends DiscoveryResult {

    private List<Device> devices;

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }
}
