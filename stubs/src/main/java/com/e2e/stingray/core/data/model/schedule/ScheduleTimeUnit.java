// Stand-in for the platform: the unit of a task schedule.
package com.e2e.stingray.core.data.model.schedule;

import java.util.concurrent.TimeUnit;

public enum ScheduleTimeUnit {
    MILLISECONDS(TimeUnit.MILLISECONDS);

    private final TimeUnit timeUnit;

    ScheduleTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public TimeUnit toTimeUnit() {
        return timeUnit;
    }
}
