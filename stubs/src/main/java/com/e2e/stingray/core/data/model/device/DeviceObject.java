// Stand-in for the platform: an object with an id and a map of data keyed by DeviceData name.
package com.e2e.stingray.core.data.model.device;

import com.e2e.stingray.standin.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values keep the type they were set with. After a trip through the JSON store they are plain JSON
 * values (text, numbers, maps, lists) until a typed getter reads them under a key that names its
 * type.
 */
public class DeviceObject implements Serializable {

    private String id;
    private Map<String, Object> data = new LinkedHashMap<>();

    public DeviceObject() {
    }

    public DeviceObject(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(DeviceData key, Object value) {
        data.put(key.getName(), value);
    }

    public Object getData(DeviceData key) {
        return data.get(key.getName());
    }

    public String getDataAsString(DeviceData key) {
        return getDataAsString(key.getName());
    }

    public String getDataAsString(String key) {
        Object value = data.get(key);
        if (value == null) {
            return null;
        }
        return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
    }

    public Integer getDataAsInteger(DeviceData key) {
        Number value = getDataAsNumber(key);
        return value == null ? null : value.intValue();
    }

    public Long getDataAsLong(DeviceData key) {
        Number value = getDataAsNumber(key);
        return value == null ? null : value.longValue();
    }

    public Number getDataAsNumber(DeviceData key) {
        Object value = getData(key);
        return value instanceof String ? Double.valueOf((String) value) : (Number) value;
    }

    public Boolean getDataAsBoolean(DeviceData key) {
        Object value = getData(key);
        return value instanceof String ? Boolean.valueOf((String) value) : (Boolean) value;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <T extends Enum<T>> T getDataAsEnum(DeviceData key) {
        Object value = getData(key);
        if (value instanceof String && key.getType() != null) {
            value = Enum.valueOf((Class) key.getType(), (String) value);
            setData(key, value);
        }
        return (T) value;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getDataAsList(DeviceData key) {
        List<Object> value = (List<Object>) getData(key);
        if (value != null && key.getType() != null && value.stream().anyMatch(v -> !key.getType().isInstance(v))) {
            List<Object> typed = new ArrayList<>();
            value.forEach(v -> typed.add(Json.convert(v, key.getType())));
            value = typed;
            setData(key, value);
        }
        return (List<T>) value;
    }

    @SuppressWarnings("unchecked")
    public <T extends DeviceObject> T getDataAsObject(DeviceData key) {
        Object value = getData(key);
        if (value != null && key.getType() != null && !key.getType().isInstance(value)) {
            value = Json.convert(value, key.getType());
            setData(key, value);
        }
        return (T) value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
