// Stand-in for the platform: the progress and completed hosts of a pipeline run.
package com.e2e.stingray.snmp.pipeline;

import com.e2e.stingray.common.net.NetStats;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class SnmpResults {

    private final CountDownLatch latch;
    private final BlockingQueue<SnmpContext> devicesCompletedQ = new LinkedBlockingQueue<>();
    private final NetStats icmpStats;
    private final NetStats snmpStats;
    private final AtomicInteger eligibleDeviceCount = new AtomicInteger();

    public SnmpResults(int hosts) {
        latch = new CountDownLatch(hosts);
        icmpStats = new NetStats(hosts);
        snmpStats = new NetStats(hosts);
    }

    /**
     * Returns when every host is done or the run was ended.
     */
    public void await() throws InterruptedException {
        latch.await();
    }

    public void decrementCountDownLatchToZero() {
        while (latch.getCount() > 0) {
            latch.countDown();
        }
    }

    public long getSnmpDownLatchCount() {
        return latch.getCount();
    }

    /**
     * Hands a host's context on as done.
     */
    public void complete(SnmpContext context) {
        devicesCompletedQ.add(context);
        latch.countDown();
    }

    /**
     * Counts a host as done without handing it on.
     */
    public void skip() {
        latch.countDown();
    }

    public BlockingQueue<SnmpContext> getDevicesCompletedQ() {
        return devicesCompletedQ;
    }

    public NetStats getIcmpStats() {
        return icmpStats;
    }

    public NetStats getSnmpStats() {
        return snmpStats;
    }

    public int getEligibleDeviceCount() {
        return eligibleDeviceCount.get();
    }

    public void addEligibleDevice() {
        eligibleDeviceCount.incrementAndGet();
    }
}
