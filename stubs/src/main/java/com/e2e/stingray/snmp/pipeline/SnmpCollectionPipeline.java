// Stand-in for the platform: polls each host with its read credential, hands on its functor under "snmp" and the collection script under "script.source".
package com.e2e.stingray.snmp.pipeline;

import com.e2e.stingray.core.data.model.snmp.SnmpStatus;
import com.e2e.stingray.snmp.SnmpRunner;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.security.SnmpUser;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SnmpCollectionPipeline extends SnmpPipeline {

    private SnmpHostQueue hosts;
    private SnmpRunner runner;
    private ExecutorService pool;

    public SnmpCollectionPipeline(String scriptSource) {
        super(scriptSource);
    }

    public void initialize(SnmpHostQueue hosts, SnmpRunner runner) {
        this.hosts = hosts;
        this.runner = runner;
    }

    public SnmpResults execute() {
        SnmpResults results = new SnmpResults(hosts.getHosts().size());
        pool = Executors.newFixedThreadPool(runner.getNumThreads());
        for (SnmpContext context : hosts.getHosts()) {
            pool.execute(() -> {
                try {
                    poll(context);
                } finally {
                    results.getSnmpStats().hostDone(context.getSnmpStatus() != SnmpStatus.STATUS_OK, false);
                    results.complete(context);
                }
            });
        }
        return results;
    }

    public void shutdownNow() {
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    private void poll(SnmpContext context) {
        context.put("script.source", scriptSource);
        List<SnmpUser> users = context.getSnmpUsers();
        SnmpFunctor snmp = runner.poll(context, users == null || users.isEmpty() ? null : users.get(0));
        context.setReachableBySnmp(snmp != null);
        context.setSnmpStatus(snmp != null ? SnmpStatus.STATUS_OK : SnmpStatus.STATUS_ERROR);
        if (snmp != null) {
            context.put("snmp", snmp);
        }
    }
}
