/*
 * Starts and stops an injected SNMP service as a CDI application, logging around each step. main,
 * startService and stopService call the inherited start and stop.
 */
package com.e2e.pulsenet.service.snmp.service;

import com.e2e.stingray.common.cdi.CdiApplication;
import com.e2e.stingray.core.service.snmp.SnmpService;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnmpServiceApp extends CdiApplication {

    private static final Logger logger = LoggerFactory.getLogger(SnmpServiceApp.class);
    /**
     * Shared by startService and stopService so that both act on the same instance; main builds a
     * separate one instead.
     */
    private static final SnmpServiceApp service = new SnmpServiceApp();

    @Inject
    @Named("snmpService")
    private SnmpService snmpService;

    public static void main(String[] args) {
        new SnmpServiceApp().start();
    }

    public void startApp() {
        logger.info("starting SNMP Service");
        snmpService.start();
        logger.info("SNMP Service started");
    }

    public void stopApp() {
        snmpService.stop();
        logger.info("SNMP Service stopped");
    }

    public static void startService(final String[] args) {
        service.start();
    }

    public static void stopService(final String[] args) {
        service.stop();
    }

}
