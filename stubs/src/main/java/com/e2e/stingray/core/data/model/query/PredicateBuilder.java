// Stand-in for the platform: builds device predicates over data entries.
package com.e2e.stingray.core.data.model.query;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.DeviceData;
import com.e2e.stingray.core.data.model.device.DeviceObject;

import java.util.List;
import java.util.Objects;

public final class PredicateBuilder {

    private PredicateBuilder() {
    }

    /**
     * Compares the entry's text form with the value's, so an enum entry equals its constant name;
     * DEVICE_ID is the object's id.
     */
    public static DevicePredicate isEqualTo(DeviceData key, Object value) {
        return d -> Objects.equals(CoreDeviceData.DEVICE_ID.equals(key) ? d.getId() : d.getDataAsString(key),
                value == null ? null : value.toString());
    }

    public static DevicePredicate isNotEqualTo(DeviceData key, Object value) {
        DevicePredicate equal = isEqualTo(key, value);
        return d -> !equal.test(d);
    }

    /**
     * True when some element of the list stored under listKey passes the nested predicate.
     */
    public static DevicePredicate isTrue(DeviceData listKey, DevicePredicate nested) {
        return d -> {
            List<DeviceObject> list = d.getDataAsList(listKey);
            return list != null && list.stream().anyMatch(nested);
        };
    }

    public static DevicePredicate and(DevicePredicate predicate) {
        return predicate;
    }
}
