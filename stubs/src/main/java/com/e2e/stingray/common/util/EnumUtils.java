// Stand-in for the platform: looks up enum constants by their reported value or by their bean properties.
package com.e2e.stingray.common.util;

import com.e2e.stingray.core.data.model.data.EnumData;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Map;
import java.util.Objects;

public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * The constant whose EnumData value equals the given value, or null.
     */
    public static <T extends Enum<T>> T getEnumWithValue(Class<T> type, String value) {
        for (T constant : type.getEnumConstants()) {
            if (constant instanceof EnumData && Objects.equals(((EnumData) constant).getValue(), value)) {
                return constant;
            }
        }
        return null;
    }

    /**
     * The first constant whose named bean properties all equal the given values, or null.
     */
    public static <T extends Enum<T>> T getFirstEnumWithProperties(Class<T> type, Map<String, ?> properties) {
        try {
            PropertyDescriptor[] descriptors = Introspector.getBeanInfo(type).getPropertyDescriptors();
            for (T constant : type.getEnumConstants()) {
                boolean matches = true;
                for (Map.Entry<String, ?> property : properties.entrySet()) {
                    Object value = null;
                    for (PropertyDescriptor descriptor : descriptors) {
                        if (descriptor.getName().equals(property.getKey()) && descriptor.getReadMethod() != null) {
                            value = descriptor.getReadMethod().invoke(constant);
                        }
                    }
                    matches &= Objects.equals(value, property.getValue());
                }
                if (matches) {
                    return constant;
                }
            }
            return null;
        } catch (IntrospectionException | ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
