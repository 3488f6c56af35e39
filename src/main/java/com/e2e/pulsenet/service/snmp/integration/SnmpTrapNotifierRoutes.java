/*
 * Hands each message from the sjms snmpTrap queue, consumed with synchronous=false, to the
 * injected SnmpTrapNotifier bean, under the SnmpTrapNotifierRoute qualifier.
 */
package com.e2e.pulsenet.service.snmp.integration;

import com.e2e.pulsenet.service.snmp.trap.SnmpTrapNotifier;
import com.e2e.stingray.core.integration.StingrayRouteBuilder;

import javax.inject.Inject;

@SnmpTrapNotifierRoute
public class SnmpTrapNotifierRoutes extends StingrayRouteBuilder{
    @Inject
    private SnmpTrapNotifier snmpTrapNotifier;

    @Override
    public void configure() throws Exception {
        // No routeId is set here, so Camel assigns this route a generated id.
        from("sjms:snmpTrap?synchronous=false").bean(snmpTrapNotifier);
    }

}
