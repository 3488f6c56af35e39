/*
 * Gives code built outside CDI static getters for SNMP services. The container creates the
 * application-scoped Services bean, its init stores the bean in a static field, and each getter
 * reads one injected field from it.
 */
package com.e2e.pulsenet.service.snmp.service;

import com.e2e.stingray.common.cdi.Initializer;
import com.e2e.stingray.core.service.snmp.SnmpService;
import com.e2e.stingray.snmp.service.SnmpDeviceService;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * Provide static access to some snmp services for code whose instances are
 * created outside of the CDI framework.
 */
public class SnmpServiceLocator {

    /**
     * Stays null until Services.init runs, so calling either getter before then throws
     * NullPointerException.
     */
    private static Services services;
    
    public static SnmpService getSnmpService() {
        return services.snmpService;
    }

    public static SnmpDeviceService getSnmpDeviceService() {
        return services.snmpDeviceService;
    }

    @ApplicationScoped
    @Initializer
    public static class Services {

        @Inject @Named("snmpService")
        private SnmpService snmpService;
        
        @Inject
        private SnmpDeviceService snmpDeviceService;

        @PostConstruct
        private void init() {
            services = this;
        }
    }

}
