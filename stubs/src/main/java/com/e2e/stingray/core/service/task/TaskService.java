// Stand-in for the platform: runs tasks at a fixed rate on a scheduler thread pool.
package com.e2e.stingray.core.service.task;

import com.e2e.stingray.core.data.model.schedule.ScheduleTimeUnit;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.PreDestroy;
import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class TaskService {

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4);

    public Task scheduleAtFixedRate(Runnable command, long initialDelay, long period, ScheduleTimeUnit unit) {
        return new Task(scheduler.scheduleAtFixedRate(command, initialDelay, period, unit.toTimeUnit()));
    }

    public void cancelTask(Task task) {
        if (task != null) {
            task.cancel(false);
        }
    }

    @PreDestroy
    void shutdown() {
        scheduler.shutdownNow();
    }
}
