// Stand-in for the platform: pings hosts for real (InetAddress.isReachable) on a thread pool.
package com.e2e.stingray.core.service.icmp;

import com.e2e.stingray.common.net.NetStats;
import com.e2e.stingray.core.service.service.PlatformService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class IcmpExecutor extends PlatformService {

    public ICMPResponseQueueInterface pingHosts(Collection<String> hosts, ICMPParameters params) {
        ResponseQueue queue = new ResponseQueue(hosts.size(), params);
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, params.getNumThreads()));
        for (String host : hosts) {
            pool.execute(() -> queue.add(ping(host, params)));
        }
        pool.shutdown();
        return queue;
    }

    private ICMPContext ping(String host, ICMPParameters params) {
        long start = System.currentTimeMillis();
        try {
            InetAddress address = InetAddress.getByName(host);
            for (int attempt = 0; attempt <= params.getRetryCount(); attempt++) {
                int timeout = attempt == 0 ? params.getTimeout() : params.getRetryTimeout();
                if (address.isReachable(Math.max(1, timeout))) {
                    return new ICMPContext(host, true, System.currentTimeMillis() - start, null);
                }
                Thread.sleep(params.getRetryInterval());
            }
            return new ICMPContext(host, false, null, null);
        } catch (Exception e) {
            return new ICMPContext(host, false, null, e);
        }
    }

    private static class ResponseQueue implements ICMPResponseQueueInterface {
        private final BlockingQueue<ICMPContext> responses = new LinkedBlockingQueue<>();
        private final List<ICMPContext> completed = Collections.synchronizedList(new ArrayList<>());
        private final NetStats netStats;
        private final long waitMillis;
        private int taken;

        ResponseQueue(int total, ICMPParameters params) {
            netStats = new NetStats(total);
            waitMillis = (long) (params.getTimeout() + params.getRetryCount() * (params.getRetryTimeout() + params.getRetryInterval())) + 1000;
        }

        void add(ICMPContext context) {
            completed.add(context);
            netStats.hostDone(!context.isReachableByIcmp() && context.getException() == null, context.getException() != null);
            responses.add(context);
        }

        @Override
        public synchronized boolean mightHaveNext() {
            return taken < netStats.getTotalHosts();
        }

        @Override
        public synchronized ICMPContext next() {
            try {
                ICMPContext context = responses.poll(waitMillis, TimeUnit.MILLISECONDS);
                if (context != null) {
                    taken++;
                }
                return context;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }

        @Override
        public NetStats getNetStats() {
            return netStats;
        }

        @Override
        public Collection<ICMPContext> getCompletedICMPResponses() {
            return completed;
        }
    }
}
