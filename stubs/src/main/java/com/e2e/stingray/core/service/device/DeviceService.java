// Stand-in for the platform: the stored devices ("devices") and their observations ("observations").
package com.e2e.stingray.core.service.device;

import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.query.DevicePredicate;
import com.e2e.stingray.standin.Store;

import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class DeviceService {

    public Iterable<Device> retrieveDevicesByPredicate(DevicePredicate predicate) {
        return retrieveDevices().stream().filter(predicate).collect(Collectors.toList());
    }

    public List<Device> retrieveDevices() {
        return Store.list("devices", Device.class);
    }

    public Device retrieveDevice(String id) {
        return Store.get("devices", id, Device.class);
    }

    public void removeDevice(String id) {
        Store.remove("devices", id);
    }

    /**
     * Merges the device's data entries into the stored device of the same id, or stores it.
     */
    public void updateDevice(Device device) {
        Store.merge("devices", device.getId(), device);
    }

    /**
     * Keeps the latest observations of each device.
     */
    public void submitObservations(Device device) {
        Store.merge("observations", device.getId(), device);
    }
}
