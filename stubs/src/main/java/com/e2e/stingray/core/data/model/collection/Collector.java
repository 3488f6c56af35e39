// Stand-in for the platform: a stored collector: the collection it runs, its type, and the device models and roles it covers (none listed: all).
package com.e2e.stingray.core.data.model.collection;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.DeviceObject;

import java.io.Serializable;
import java.util.List;

public class Collector implements Serializable {

    private String name;
    private String collectionId;
    private CollectionType type;
    private List<String> models;
    private List<String> roles;

    public String getName() {
        return name;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public CollectionType getType() {
        return type;
    }

    public boolean covers(DeviceObject device) {
        return (models == null || models.contains(device.getDataAsString(CoreDeviceData.MODEL)))
                && (roles == null || roles.contains(device.getDataAsString(CoreDeviceData.ROLE)));
    }
}
