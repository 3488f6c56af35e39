// Stand-in for the platform: a pipeline that polls hosts and hands them to the project's script.
package com.e2e.stingray.snmp.pipeline;

public abstract class SnmpPipeline {

    protected final String scriptSource;

    protected SnmpPipeline(String scriptSource) {
        this.scriptSource = scriptSource;
    }
}
