// Stand-in for the platform: runs a discovery: pings every host, then probes the reachable ones over SNMP.
package com.e2e.stingray.snmp.console;

import com.e2e.stingray.common.net.NetStats;
import com.e2e.stingray.core.service.icmp.ICMPContext;
import com.e2e.stingray.core.service.icmp.ICMPParameters;
import com.e2e.stingray.core.service.icmp.ICMPResponseQueueInterface;
import com.e2e.stingray.core.service.icmp.IcmpDiscoveryExecutor;
import com.e2e.stingray.snmp.SnmpRunner;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.pipeline.SnmpDiscoveryPipeline;
import com.e2e.stingray.snmp.pipeline.SnmpResults;
import com.e2e.stingray.snmp.security.SnmpUser;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryRunner {

    private static final Logger logger = LoggerFactory.getLogger(DiscoveryRunner.class);

    private SnmpRunner snmpRunner;
    private IcmpDiscoveryExecutor icmpExecutor;
    private SnmpDiscoveryPipeline discoveryPipeline;
    private ICMPResponseQueueInterface icmpResponseQueue;
    private ExecutorService pool;
    private volatile boolean shutdown;
    private int lastHostsDone = -1;
    private long lastProgressMillis;

    public DiscoveryRunner setSnmpRunner(SnmpRunner snmpRunner) {
        this.snmpRunner = snmpRunner;
        return this;
    }

    public DiscoveryRunner setIcmpExecutor(IcmpDiscoveryExecutor icmpExecutor) {
        this.icmpExecutor = icmpExecutor;
        return this;
    }

    public DiscoveryRunner setDiscoveryPipeline(SnmpDiscoveryPipeline discoveryPipeline) {
        this.discoveryPipeline = discoveryPipeline;
        return this;
    }

    /**
     * The included addresses, each a single address or a range "first-last", less the excluded
     * ones.
     */
    public List<String> determineHostList(List<String> includeIps, List<String> excludeIps) {
        Set<String> hosts = expand(includeIps);
        hosts.removeAll(expand(excludeIps));
        return new ArrayList<>(hosts);
    }

    private static Set<String> expand(List<String> addresses) {
        Set<String> hosts = new LinkedHashSet<>();
        for (String entry : addresses == null ? new ArrayList<String>() : addresses) {
            String[] range = entry.trim().split("-");
            long first = toLong(range[0]);
            long last = range.length > 1 ? toLong(range[1]) : first;
            for (long ip = first; ip <= last; ip++) {
                hosts.add(((ip >> 24) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 8) & 255) + "." + (ip & 255));
            }
        }
        return hosts;
    }

    private static long toLong(String ip) {
        long value = 0;
        for (String part : ip.trim().split("\\.")) {
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }

    /**
     * Returns at once; the results' await returns when every host is done.
     */
    public SnmpResults run(List<String> ips, List<SnmpUser> users, List<SnmpUser> writeUsers, ICMPParameters params) {
        SnmpResults results = new SnmpResults(ips.size());
        icmpResponseQueue = icmpExecutor.pingHosts(ips, params);
        pool = Executors.newFixedThreadPool(snmpRunner.getNumThreads());
        lastProgressMillis = System.currentTimeMillis();
        Thread icmp = new Thread(() -> {
            while (!shutdown && icmpResponseQueue.mightHaveNext()) {
                ICMPContext ping = icmpResponseQueue.next();
                if (ping == null) {
                    continue;
                }
                results.getIcmpStats().hostDone(!ping.isReachableByIcmp(), ping.getException() != null);
                if (ping.isReachableByIcmp()) {
                    pool.execute(() -> probe(ping.getHostAddress(), users, writeUsers, results));
                } else {
                    // A host that does not answer ICMP is not probed and not reported.
                    results.getSnmpStats().hostDone(false, false);
                    results.skip();
                }
            }
        }, "discovery-icmp");
        icmp.setDaemon(true);
        icmp.start();
        return results;
    }

    private void probe(String host, List<SnmpUser> users, List<SnmpUser> writeUsers, SnmpResults results) {
        SnmpContext context = context(host);
        try {
            if (!shutdown && discoveryPipeline.probe(snmpRunner, context, users, writeUsers)) {
                results.addEligibleDevice();
            }
        } catch (Exception e) {
            logger.warn("discovery of {} failed", host, e);
        } finally {
            results.getSnmpStats().hostDone(!context.isReachableBySnmp(), false);
            results.complete(context);
        }
    }

    private static SnmpContext context(String host) {
        try {
            SnmpContext context = new SnmpContext(InetAddress.getByName(host));
            context.setReachableByIcmp(true);
            return context;
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Stalled when no host has finished for twice the longest time one host may take: every
     * credential timing out on every try, plus the SNMP enabler's wait and the SSH timeout.
     */
    public synchronized boolean isDiscoveryStalled(NetStats snmpStats, Integer timeout, Integer retryCount,
            int numSnmpCredentials, int numDevices, boolean enableSnmp, int sshTimeout, int waitTime,
            Integer numThreads, long nowMillis) {
        if (snmpStats.getHostsDone() != lastHostsDone) {
            lastHostsDone = snmpStats.getHostsDone();
            lastProgressMillis = nowMillis;
            return false;
        }
        long perHost = (long) (timeout == null ? 1000 : timeout) * ((retryCount == null ? 0 : retryCount) + 1)
                * Math.max(1, numSnmpCredentials) + (enableSnmp ? sshTimeout + waitTime : 0) + 10000;
        return snmpStats.getHostsDone() < numDevices && nowMillis - lastProgressMillis > 2 * perHost;
    }

    public void shutdownNow() {
        shutdown = true;
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    public ICMPResponseQueueInterface getIcmpResponseQueue() {
        return icmpResponseQueue;
    }
}
