// Stand-in for the platform: what to do with a trap of one OID from devices of one trap group.
package com.e2e.stingray.core.data.model.snmp;

import com.e2e.stingray.core.data.model.rule.EventSeverity;
import com.e2e.stingray.snmp.trap.HandleSnmpTrapAlert;
import com.e2e.stingray.snmp.trap.SnmpTrap;

import java.io.Serializable;

public class SnmpTrapConfig implements Serializable {

    private String group;
    private String oid;
    private String alertOid;
    private EventSeverity severity;

    public String getGroup() {
        return group;
    }

    public String getOid() {
        return oid;
    }

    public String getAlertOid() {
        return alertOid;
    }

    public EventSeverity getSeverity() {
        return severity;
    }

    /**
     * Every configured trap raises an alert.
     */
    public Action getAction() {
        return new HandleSnmpTrapAlert();
    }

    public interface Action {
        void execute(SnmpTrap trap, SnmpTrapConfig config);
    }
}
