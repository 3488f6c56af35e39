/*
 * Builds ICMP parameters from two configuration objects: timeout, ping delay, retry settings and
 * ping time come from IcmpConfiguration, and the thread count from PingServiceConfiguration.
 */
package com.e2e.pulsenet.service.snmp.model;

import com.e2e.stingray.core.data.model.configuration.IcmpConfiguration;
import com.e2e.stingray.core.data.model.configuration.PingServiceConfiguration;
import com.e2e.stingray.core.service.icmp.ICMPParameters;

public class SnmpIcmpParameters extends ICMPParameters {

    public SnmpIcmpParameters(IcmpConfiguration icmpConfiguration, PingServiceConfiguration pingServiceConfiguration) {
        // The four intValue calls convert wider or boxed values to int; a null from any of these
        // getters throws before the superclass constructor runs.
        super(icmpConfiguration.getTimeout().intValue(), icmpConfiguration.getPingDelay().intValue(),
                icmpConfiguration.getRetryTimeout().intValue(),
                icmpConfiguration.getRetryInterval().intValue(), icmpConfiguration.getRetryCount(),
                pingServiceConfiguration.getNumThreads(), icmpConfiguration.getPingTime());
    }

}
