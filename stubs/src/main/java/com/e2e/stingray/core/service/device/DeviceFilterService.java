// Stand-in for the platform: the stored device filters ("deviceFilters", by name).
package com.e2e.stingray.core.service.device;

import com.e2e.stingray.core.data.model.device.DeviceFilter;
import com.e2e.stingray.standin.Store;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class DeviceFilterService {

    public DeviceFilter retrieveDeviceFilter(String name) {
        return Store.get("deviceFilters", name, DeviceFilter.class);
    }
}
