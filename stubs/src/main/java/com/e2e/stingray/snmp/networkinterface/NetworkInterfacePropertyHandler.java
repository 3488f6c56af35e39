// Stand-in for the platform: reads some values of one interface.
package com.e2e.stingray.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterfaceType;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;

import java.util.List;

/**
 * One instance serves every device, so handle runs one interface at a time: the snmp field holds
 * the functor of the interface being handled.
 */
public abstract class NetworkInterfacePropertyHandler {

    protected SnmpFunctor snmp;

    public synchronized void handle(SnmpContext snmpContext, Device device, NetworkInterface networkInterface) {
        snmp = (SnmpFunctor) snmpContext.get("snmp");
        execute(snmpContext, networkInterface);
    }

    protected abstract void execute(SnmpContext snmpContext, NetworkInterface networkInterface);

    protected String getIfDescription(SnmpContext snmpContext) {
        return snmpContext.getAsString("ifDescr");
    }

    /**
     * ETHERNET for a name of the first list, WIRELESS for one of the second, OTHER otherwise.
     */
    protected NetworkInterfaceType getCommonNetworkInterfaceType(String ifDescr, List<String> firstNames, List<String> secondNames) {
        if (firstNames.contains(ifDescr)) {
            return NetworkInterfaceType.ETHERNET;
        }
        return secondNames.contains(ifDescr) ? NetworkInterfaceType.WIRELESS : NetworkInterfaceType.OTHER;
    }
}
