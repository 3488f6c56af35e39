// Stand-in for the platform: high availability; this node becomes the active one at once.
package com.e2e.stingray.core.service.service;

import com.e2e.stingray.core.data.model.service.ServiceStatus;
import com.e2e.stingray.standin.Store;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HaService implements ManagedService {

    private static final Logger logger = LoggerFactory.getLogger(HaService.class);

    protected String serviceId;
    protected String host;

    protected void initService(String serviceId) {
        this.serviceId = serviceId;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            host = "localhost";
        }
        logger.info("{} on {} is the active node", serviceId, host);
        updateServiceStatus(ServiceStatus.RUNNING);
        startService();
    }

    protected void initMonitoring() {
        logger.debug("monitoring {}", serviceId);
    }

    public abstract void startService();

    public abstract void stopService();

    @Override
    public void stop() {
        stopService();
    }

    protected void updateServiceStatus(ServiceStatus status) {
        Store.put("serviceStatus", serviceId, status);
    }

    protected void sendServiceStatus(ServiceStatus status) {
        logger.info("service {} on {}: {}", serviceId, host, status);
    }
}
