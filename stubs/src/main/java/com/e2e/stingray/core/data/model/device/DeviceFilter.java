// Stand-in for the platform: a named device filter; a device passes when each of its data entries named in match has that value.
package com.e2e.stingray.core.data.model.device;

import com.e2e.stingray.core.data.model.query.DevicePredicate;
import com.e2e.stingray.core.data.model.query.PredicateBuilder;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceFilter implements Serializable {

    private String name;
    private Map<String, String> match = new LinkedHashMap<>();

    public DevicePredicate getPredicate() {
        DevicePredicate predicate = d -> true;
        for (Map.Entry<String, String> e : match.entrySet()) {
            predicate = predicate.and(PredicateBuilder.isEqualTo(new DeviceData(e.getKey()), e.getValue()));
        }
        return predicate;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceFilter && name.equals(((DeviceFilter) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
