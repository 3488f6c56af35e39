// Stand-in for the platform: a stored SNMP collector with its scheduling: kind (device, accessPoint or availability), interval in seconds and schedule.
package com.e2e.stingray.snmp.collectors;

import com.e2e.stingray.core.data.model.collection.CollectionSchedule;
import com.e2e.stingray.core.data.model.collection.Collector;

public class SnmpCollector extends Collector {

    private String kind;
    private int interval;
    private CollectionSchedule schedule;

    public String getKind() {
        return kind;
    }

    public int getInterval() {
        return interval;
    }

    public CollectionSchedule getSchedule() {
        return schedule;
    }
}
