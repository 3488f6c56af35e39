// Stand-in for the platform: a scheduled task.
package com.e2e.stingray.core.service.task;

import java.util.concurrent.ScheduledFuture;

public class Task {

    private final ScheduledFuture<?> future;

    Task(ScheduledFuture<?> future) {
        this.future = future;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }
}
