// Stand-in for the platform: the stored device groups ("deviceGroups").
package com.e2e.stingray.core.service.device;

import com.e2e.stingray.core.data.model.device.DeviceGroup;
import com.e2e.stingray.standin.Store;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class DeviceGroupService {

    public Iterable<DeviceGroup> retrieveDeviceGroups() {
        return Store.list("deviceGroups", DeviceGroup.class);
    }
}
