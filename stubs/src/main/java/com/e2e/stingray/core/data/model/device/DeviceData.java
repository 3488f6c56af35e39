// Stand-in for the platform: a data key of a device object; the type, when given, is the type of the value or of its elements.
package com.e2e.stingray.core.data.model.device;

import java.io.Serializable;

public class DeviceData implements Serializable {

    private final String name;
    private final transient Class<?> type;

    public DeviceData(String name) {
        this(name, null);
    }

    public DeviceData(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceData && name.equals(((DeviceData) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
