// Stand-in for the platform: a pipeline that polls hosts through an SNMP runner on a thread pool.
package com.e2e.stingray.snmp.pipeline;

import com.e2e.stingray.snmp.SnmpRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SnmpPipeline {

    protected final String scriptSource;
    protected SnmpRunner runner;
    protected ExecutorService pool;

    protected SnmpPipeline(String scriptSource) {
        this.scriptSource = scriptSource;
    }

    protected ExecutorService newPool() {
        pool = Executors.newFixedThreadPool(runner.getNumThreads());
        return pool;
    }

    public void shutdownNow() {
        if (pool != null) {
            pool.shutdownNow();
        }
    }
}
