// Stand-in for the platform: the schedule settings of a collector.
package com.e2e.stingray.core.data.model.collection;

import java.io.Serializable;

public class CollectionSchedule implements Serializable {

    private Boolean pollApRemotes;
    private int performanceInterval;
    private Integer forgiveMissedPolls;

    public Boolean isPollApRemotes() {
        return pollApRemotes;
    }

    public int getPerformanceInterval() {
        return performanceInterval;
    }

    public Integer getForgiveMissedPolls() {
        return forgiveMissedPolls;
    }
}
