// Stand-in for the platform: a platform service whose work is not rebuilt; it only logs that it starts and stops.
package com.e2e.stingray.core.service.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PlatformService extends AbstractManagedService {

    private static final Logger logger = LoggerFactory.getLogger(PlatformService.class);

    public void start(String serviceName) {
        start();
    }

    @Override
    public void startService() {
        logger.info("{} started", getClass().getSimpleName());
    }

    @Override
    public void stopService() {
        logger.info("{} stopped", getClass().getSimpleName());
    }
}
