package com.e2e.pulsenet.service.snmp.service;

/**
 * Listener that is notified when a {@link SubmitDiscoveryResultsTask} has completed.
 */
public interface DiscoveryResultsTaskListener {

    /**
     * notifies an underlying impl that the task has completed
     * @param task the task that has completed
     */
    public void taskCompleted(SubmitDiscoveryResultsTask task);
}
