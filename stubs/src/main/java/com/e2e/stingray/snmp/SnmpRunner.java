// Stand-in for the platform: runs SNMP requests against the device stand-ins with the stored timeout and retries.
package com.e2e.stingray.snmp;

import com.e2e.stingray.core.data.model.configuration.SnmpConfiguration;
import com.e2e.stingray.core.service.configuration.ConfigurationService;
import com.e2e.stingray.snmp.configuration.SnmpChangeConfig;
import com.e2e.stingray.snmp.configuration.SnmpCollectionConfig;
import com.e2e.stingray.snmp.configuration.SnmpDiscoveryConfig;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.pipeline.SnmpPipeline;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.security.SnmpSecureUser;
import com.e2e.stingray.snmp.security.SnmpUser;
import com.e2e.stingray.standin.DeviceRecording;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A device answers a request when its recording accepts the credential; a V3 user must also be
 * known to the user registry, which like snmp4j's USM is shared by every runner in the process.
 * A request that gets no answer costs the timeout once per try.
 */
public class SnmpRunner implements Closeable {

    private static final Logger logger = LoggerFactory.getLogger(SnmpRunner.class);
    private static final Map<String, SnmpSecureUser> USERS = new ConcurrentHashMap<>();

    private final String name;
    private volatile SnmpConfiguration configuration;

    public SnmpRunner() {
        this("snmp", null);
    }

    SnmpRunner(String name, SnmpConfiguration configuration) {
        this.name = name;
        this.configuration = configuration;
    }

    @Produces
    @ApplicationScoped
    @SnmpDiscoveryConfig
    static SnmpRunner discoveryRunner(ConfigurationService configurationService) {
        return new SnmpRunner("discovery", configurationService.retrieveConfiguration(SnmpConfiguration.class));
    }

    @Produces
    @ApplicationScoped
    @SnmpCollectionConfig
    static SnmpRunner collectionRunner(ConfigurationService configurationService) {
        return new SnmpRunner("collection", configurationService.retrieveConfiguration(SnmpConfiguration.class));
    }

    @Produces
    @ApplicationScoped
    @SnmpChangeConfig
    static SnmpRunner changeRunner(ConfigurationService configurationService) {
        return new SnmpRunner("change", configurationService.retrieveConfiguration(SnmpConfiguration.class));
    }

    /**
     * Each request names its host and credential, so the runner keeps nothing of the pipeline.
     */
    public void setSnmpPipeline(SnmpPipeline pipeline) {
        logger.debug("{} runner serves {}", name, pipeline.getClass().getSimpleName());
    }

    public void updateConfiguration(SnmpConfiguration configuration) {
        logger.info("{} runner: timeout {} ms, {} retries", name, configuration.getTimeout(), configuration.getRetryCount());
        this.configuration = configuration;
    }

    public void updateUsers(List<SnmpUser> users) throws IOException {
        for (SnmpUser user : users) {
            if (user instanceof SnmpSecureUser) {
                USERS.put(user.getSecurityName(), (SnmpSecureUser) user);
            }
        }
        logger.info("{} runner: SNMPv3 users {}", name, USERS.keySet());
    }

    public int getNumThreads() {
        Integer threads = configuration != null ? configuration.getNumThreads() : null;
        return threads != null && threads > 0 ? threads : 4;
    }

    /**
     * Asks the host for its variables with the user; null when it gives no answer.
     */
    public SnmpFunctor poll(SnmpContext context, SnmpUser user) {
        context.getSnmpRequest().set("get", user);
        DeviceRecording device = DeviceRecording.load(context.getHostAddress());
        boolean known = !(user instanceof SnmpSecureUser) || USERS.containsKey(user.getSecurityName());
        if (device != null && user != null && known && device.answers(user.getSecurityName())) {
            return new SnmpFunctor(device);
        }
        waitForTimeout();
        logger.debug("{}: no SNMP answer to {}", context.getHostAddress(), user);
        return null;
    }

    private void waitForTimeout() {
        int timeout = configuration != null && configuration.getTimeout() != null ? configuration.getTimeout() : 1000;
        int retries = configuration != null && configuration.getRetryCount() != null ? configuration.getRetryCount() : 0;
        try {
            Thread.sleep((long) timeout * (retries + 1));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        logger.debug("{} runner closed", name);
    }
}
