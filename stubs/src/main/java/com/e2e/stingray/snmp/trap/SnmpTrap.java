// Stand-in for the platform: an SNMP trap, received from a device or to be sent to targets.
package com.e2e.stingray.snmp.trap;

import java.util.List;

import org.snmp4j.smi.VariableBinding;

public class SnmpTrap {

    private List<String> targets;
    private List<VariableBinding> variables;
    private boolean cleared;
    private String sourceId;
    private String trapOid;
    private SnmpTrapEvent trapEvent;

    public SnmpTrap(List<String> targets, List<VariableBinding> variables, boolean cleared) {
        this.targets = targets;
        this.variables = variables;
        this.cleared = cleared;
    }

    /**
     * A received trap.
     */
    public SnmpTrap(String sourceId, String trapOid, List<VariableBinding> variables) {
        this.sourceId = sourceId;
        this.trapOid = trapOid;
        this.variables = variables;
    }

    public List<String> getTargets() {
        return targets;
    }

    public boolean isCleared() {
        return cleared;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getTrapOid() {
        return trapOid;
    }

    public SnmpTrapEvent getTrapEvent() {
        return trapEvent;
    }

    public void setTrapEvent(SnmpTrapEvent trapEvent) {
        this.trapEvent = trapEvent;
    }

    public List<VariableBinding> getVariables() {
        return variables;
    }

    @Override
    public String toString() {
        return "SnmpTrap[source " + sourceId + ", oid " + trapOid + ", targets " + targets + ", " + variables + "]";
    }
}
