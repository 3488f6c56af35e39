// Stand-in for the platform: progress counts of a scan over a set of hosts.
package com.e2e.stingray.common.net;

import java.util.concurrent.atomic.AtomicInteger;

public class NetStats {

    private final int totalHosts;
    private final AtomicInteger hostsDone = new AtomicInteger();
    private final AtomicInteger hostsTimedOut = new AtomicInteger();
    private final AtomicInteger hostsThrewException = new AtomicInteger();

    public NetStats(int totalHosts) {
        this.totalHosts = totalHosts;
    }

    public int getTotalHosts() {
        return totalHosts;
    }

    public int getHostsDone() {
        return hostsDone.get();
    }

    public int getHostsTimedOut() {
        return hostsTimedOut.get();
    }

    public int getHostsThrewException() {
        return hostsThrewException.get();
    }

    public double getPercentComplete() {
        return totalHosts == 0 ? 100.0 : 100.0 * getHostsDone() / totalHosts;
    }

    /**
     * Counts a finished host; a timed-out or failed host counts as done as well.
     */
    public void hostDone(boolean timedOut, boolean threwException) {
        if (timedOut) {
            hostsTimedOut.incrementAndGet();
        }
        if (threwException) {
            hostsThrewException.incrementAndGet();
        }
        hostsDone.incrementAndGet();
    }
}
