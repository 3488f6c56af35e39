// Stand-in for the platform: a test on a device object, as used by queries.
package com.e2e.stingray.core.data.model.query;

import com.e2e.stingray.core.data.model.device.DeviceObject;

import java.util.function.Predicate;

public interface DevicePredicate extends Predicate<DeviceObject> {

    default DevicePredicate and(DevicePredicate other) {
        return d -> test(d) && other.test(d);
    }
}
