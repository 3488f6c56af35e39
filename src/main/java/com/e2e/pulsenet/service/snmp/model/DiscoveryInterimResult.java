/*
 * Pairs a discovery's result-submission task with its SnmpResults so that the discovery can be
 * cancelled once: cancelDiscovery flags the task for cancellation and drives the results'
 * countdown latch to zero.
 */
package com.e2e.pulsenet.service.snmp.model;

import com.e2e.pulsenet.service.snmp.service.SubmitDiscoveryResultsTask;
import com.e2e.stingray.snmp.pipeline.SnmpResults;

public class DiscoveryInterimResult {

  private final SubmitDiscoveryResultsTask submitResultsTask;
  private final SnmpResults results;
  private boolean isCancelled;

  public DiscoveryInterimResult(SubmitDiscoveryResultsTask submitResultsTask, SnmpResults results) {
    this.submitResultsTask = submitResultsTask;
    this.results = results;
  }
  
  public void cancelDiscovery(){
    // Holding the lock across the check and the set makes concurrent or repeated calls mark the
    // task and drain the latch only once.
    synchronized (this) {
      if (isCancelled) {
        return;
      }
      isCancelled = true;
      this.submitResultsTask.markForCancellation(); 
      this.results.decrementCountDownLatchToZero();
    }
  }

  public SubmitDiscoveryResultsTask getSubmitResultsTask() {
    return submitResultsTask;
  }

}
