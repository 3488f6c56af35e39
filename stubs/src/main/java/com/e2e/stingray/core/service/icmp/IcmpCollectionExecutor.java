// Stand-in for the platform: the ping executor of availability collections; it keeps the configuration it is given and logs its timeouts.
package com.e2e.stingray.core.service.icmp;

import com.e2e.stingray.core.data.model.configuration.IcmpConfiguration;

import javax.enterprise.context.ApplicationScoped;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class IcmpCollectionExecutor extends IcmpExecutor {

    private static final Logger logger = LoggerFactory.getLogger(IcmpCollectionExecutor.class);

    private IcmpConfiguration configuration;

    public void updateConfiguration(IcmpConfiguration configuration) {
        logger.info("ICMP timeout {} ms, {} retries", configuration.getTimeout(), configuration.getRetryCount());
        this.configuration = configuration;
    }
}
