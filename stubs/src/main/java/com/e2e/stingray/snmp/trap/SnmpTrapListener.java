// Stand-in for the platform: receives SNMP traps with snmp4j on a loopback UDP port (system property snmp.trap.port, default 1162).
package com.e2e.stingray.snmp.trap;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.enterprise.context.ApplicationScoped;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The trap OID is the value of snmpTrapOID.0, or for an SNMPv1 trap its enterprise and specific
 * trap number.
 */
@ApplicationScoped
public class SnmpTrapListener {

    private static final Logger logger = LoggerFactory.getLogger(SnmpTrapListener.class);

    private Snmp snmp;

    public synchronized void start(Consumer<SnmpTrap> handler) {
        String address = "127.0.0.1/" + System.getProperty("snmp.trap.port", "1162");
        try {
            snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(address)));
            CommandResponder responder = new CommandResponder() {
                @Override
                public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
                    PDU pdu = event.getPDU();
                    String source = ((UdpAddress) event.getPeerAddress()).getInetAddress().getHostAddress();
                    String trapOid;
                    if (pdu instanceof PDUv1) {
                        trapOid = ((PDUv1) pdu).getEnterprise() + ".0." + ((PDUv1) pdu).getSpecificTrap();
                    } else {
                        Variable oid = pdu.getVariable(SnmpConstants.snmpTrapOID);
                        trapOid = oid == null ? null : oid.toString();
                    }
                    event.setProcessed(true);
                    handler.accept(new SnmpTrap(source, trapOid, new ArrayList<>(pdu.getVariableBindings())));
                }
            };
            snmp.addCommandResponder(responder);
            snmp.listen();
            logger.info("listening for SNMP traps on {}", address);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void stop() {
        if (snmp != null) {
            try {
                snmp.close();
            } catch (IOException e) {
                logger.warn("closing the trap listener", e);
            }
            snmp = null;
        }
    }
}
