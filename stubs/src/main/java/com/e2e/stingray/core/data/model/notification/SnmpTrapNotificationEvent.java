// Stand-in for the platform: a notification event to forward as an SNMP trap.
package com.e2e.stingray.core.data.model.notification;

import com.e2e.stingray.core.data.model.data.Timestamp;
import com.e2e.stingray.core.data.model.device.DeviceObject;
import com.e2e.stingray.core.data.model.rule.EventSeverity;

public class SnmpTrapNotificationEvent extends DeviceObject {

    private String objectId;
    private EventSeverity severity;
    private Timestamp timestamp = Timestamp.now();

    public String getObjectId() {
        return objectId;
    }

    public EventSeverity getSeverity() {
        return severity;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }
}
