// Stand-in for the platform: a service the platform starts and stops.
package com.e2e.stingray.core.service.service;

import org.slf4j.LoggerFactory;

public interface ManagedService {

    void stop();

    static void stop(ManagedService service) {
        stopProcess(service::stop);
    }

    /**
     * Runs one step of a shutdown; a failure is logged so the remaining steps still run.
     */
    static void stopProcess(Runnable process) {
        try {
            process.run();
        } catch (Exception e) {
            LoggerFactory.getLogger(ManagedService.class).warn("error while stopping", e);
        }
    }
}
