// Stand-in for the platform: a platform service whose work is not rebuilt; it only logs that it starts and stops.
package com.e2e.stingray.core.service.service;

import org.slf4j.LoggerFactory;

public abstract class PlatformService extends AbstractManagedService {

    public void start(String serviceName) {
        start();
    }

    @Override
    public void startService() {
        LoggerFactory.getLogger(getClass()).info("{} started", getClass().getSimpleName());
    }

    @Override
    public void stopService() {
        LoggerFactory.getLogger(getClass()).info("{} stopped", getClass().getSimpleName());
    }
}
