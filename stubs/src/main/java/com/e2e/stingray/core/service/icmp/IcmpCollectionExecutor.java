// Stand-in for the platform: the ping executor of availability collections; a configuration update sets the timeouts of its later pings.
package com.e2e.stingray.core.service.icmp;

import com.e2e.stingray.core.data.model.configuration.IcmpConfiguration;

import java.util.Collection;

import javax.enterprise.context.ApplicationScoped;

import org.slf4j.LoggerFactory;

@ApplicationScoped
public class IcmpCollectionExecutor extends IcmpExecutor {

    private IcmpConfiguration configuration;

    public void updateConfiguration(IcmpConfiguration configuration) {
        LoggerFactory.getLogger(IcmpCollectionExecutor.class).info("ICMP timeout {} ms, {} retries",
                configuration.getTimeout(), configuration.getRetryCount());
        this.configuration = configuration;
    }

    public IcmpConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public ICMPResponseQueueInterface pingHosts(Collection<String> hosts, ICMPParameters params) {
        if (configuration != null) {
            params = new ICMPParameters(configuration.getTimeout().intValue(), configuration.getPingDelay().intValue(),
                    configuration.getRetryTimeout().intValue(), configuration.getRetryInterval().intValue(),
                    configuration.getRetryCount(), params.getNumThreads(), configuration.getPingTime());
        }
        return super.pingHosts(hosts, params);
    }
}
