// Stand-in for the platform: the stored devices ("devices") and their observations ("observations"); a removal is told on topic db.
package com.e2e.stingray.core.service.device;

import com.e2e.stingray.core.data.model.db.DbEvent;
import com.e2e.stingray.core.data.model.db.DbOperation;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.query.DevicePredicate;
import com.e2e.stingray.standin.Json;
import com.e2e.stingray.standin.Sender;
import com.e2e.stingray.standin.Store;

import java.util.List;
import java.util.Map;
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

    /**
     * As the platform's database does on each change, tells the services on topic db.
     */
    public void removeDevice(String id) {
        Store.remove("devices", id);
        try {
            Sender.send("topic:db", Json.convert(Map.of("collection", "devices", "id", id,
                    "operation", DbOperation.DELETE, "service", "snmp"), DbEvent.class));
        } catch (Exception e) {
            throw new IllegalStateException("Could not publish the removal of " + id, e);
        }
    }

    /**
     * Merges the device's data entries into the stored device of the same id; a device that is
     * no longer stored, such as a decommissioned one, stays removed. A stored address stays: a
     * collection's result names the address it polled, which may be the other unit's of a
     * redundant pair.
     */
    public void updateDevice(Device device) {
        Device update = new Device(device.getId());
        update.copyData(device);
        Device stored = retrieveDevice(device.getId());
        if (stored != null && stored.getData(CoreDeviceData.IP_ADDRESS) != null) {
            update.getData().remove(CoreDeviceData.IP_ADDRESS.getName());
        }
        Store.update("devices", device.getId(), update);
    }

    /**
     * Keeps the latest observations of each device.
     */
    public void submitObservations(Device device) {
        Store.merge("observations", device.getId(), device);
    }
}
