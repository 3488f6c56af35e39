/*
 * Wires two sjms endpoints, the snmpService queue and the db topic, to the same injected
 * SnmpService bean, and starts both routes by their ids.
 */
package com.e2e.pulsenet.service.snmp.integration;

import com.e2e.stingray.core.integration.StingrayRouteBuilder;
import com.e2e.stingray.core.service.snmp.SnmpService;
import com.e2e.stingray.core.service.snmp.SnmpServiceRoute;

import javax.inject.Inject;
import javax.inject.Named;

@SnmpServiceRoute
public class SnmpServiceRoutes extends StingrayRouteBuilder {

    private static final String ROUTE_ID = "snmpService";

    @Inject
    @Named("snmpService")
    private SnmpService snmpService;

    @Override
    public void configure() {
        from("sjms:snmpService?synchronous=false").routeId(ROUTE_ID).bean(snmpService);
        from("sjms:topic:db?").routeId("snmpService:db").bean(snmpService);
    }

    @Override
    public void start() {
        // These two names must stay in step with the routeId values given in configure above.
        start(ROUTE_ID, "snmpService:db");
    }


}
