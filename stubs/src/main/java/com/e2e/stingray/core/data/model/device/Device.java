// Stand-in for the platform: a managed device.
package com.e2e.stingray.core.data.model.device;

public class Device extends DeviceObject {

    public Device() {
    }

    public Device(String id) {
        super(id);
    }

    /**
     * Takes over every data entry of the other device; this device keeps its own id.
     */
    public void copyData(Device other) {
        getData().putAll(other.getData());
    }
}
