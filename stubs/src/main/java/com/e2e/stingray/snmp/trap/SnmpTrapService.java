// Stand-in for the platform: sends a trap with snmp4j (SNMPv2c, community public) to each of its targets, "address" or "address:port" (default 162).
package com.e2e.stingray.snmp.trap;

import com.e2e.stingray.core.data.model.configuration.SnmpTrapConfiguration;
import com.e2e.stingray.core.service.configuration.ConfigurationService;

import java.io.IOException;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The trap's OID is the configured enterprise OID followed by .0.1, or .0.2 for a cleared event.
 */
@ApplicationScoped
public class SnmpTrapService {

    private static final Logger logger = LoggerFactory.getLogger(SnmpTrapService.class);
    private static final long START = System.currentTimeMillis();

    @Inject
    private ConfigurationService configurationService;

    public boolean sendTrap(SnmpTrap trap) {
        SnmpTrapConfiguration configuration = configurationService.retrieveConfiguration(SnmpTrapConfiguration.class);
        PDU pdu = new PDU();
        pdu.setType(PDU.NOTIFICATION);
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks((System.currentTimeMillis() - START) / 10)));
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID,
                new OID(configuration.getEnterpriseOid() + (trap.isCleared() ? ".0.2" : ".0.1"))));
        pdu.addAll(trap.getVariables());
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
            for (String target : trap.getTargets()) {
                CommunityTarget<?> communityTarget = new CommunityTarget<>(
                        GenericAddress.parse("udp:" + (target.contains(":") ? target.replace(':', '/') : target + "/162")),
                        new OctetString("public"));
                communityTarget.setVersion(SnmpConstants.version2c);
                snmp.send(pdu, communityTarget);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            logger.warn("could not send trap {}", trap, e);
            return false;
        }
    }
}
