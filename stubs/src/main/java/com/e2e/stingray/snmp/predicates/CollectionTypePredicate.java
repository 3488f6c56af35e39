// Stand-in for the platform: passes devices of a model and role.
package com.e2e.stingray.snmp.predicates;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.DeviceObject;
import com.e2e.stingray.core.data.model.query.DevicePredicate;
import com.e2e.stingray.core.service.license.LicenseService;

import java.util.Objects;

public class CollectionTypePredicate implements DevicePredicate {

    private final String model;
    private final String role;

    public CollectionTypePredicate(String model, String role, LicenseService licenseService) {
        this.model = model;
        this.role = role;
    }

    @Override
    public boolean test(DeviceObject device) {
        return Objects.equals(model, device.getDataAsString(CoreDeviceData.MODEL))
                && Objects.equals(role, device.getDataAsString(CoreDeviceData.ROLE));
    }
}
