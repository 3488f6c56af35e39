// Stand-in for the platform: walks the device's interface table and builds the interfaces its subclass keeps.
package com.e2e.stingray.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.SnmpVariable;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;

import java.util.ArrayList;
import java.util.List;

/**
 * For each row of ifIndex the handler puts ifIndex, ifDescr and ifPhysAddress into the context,
 * asks whether to keep the interface, creates it and runs the handle type's property handlers
 * on it.
 */
public abstract class NetworkInterfaceHandler {

    protected final InterfaceHandleType interfaceHandleType;
    protected final Device device;
    protected final SnmpContext snmpContext;
    protected final SnmpFunctor snmp;

    public NetworkInterfaceHandler(InterfaceHandleType interfaceHandleType, Device device, SnmpContext snmpContext) {
        this.interfaceHandleType = interfaceHandleType;
        this.device = device;
        this.snmpContext = snmpContext;
        this.snmp = (SnmpFunctor) snmpContext.get("snmp");
    }

    public List<NetworkInterface> process() {
        List<NetworkInterface> interfaces = new ArrayList<>();
        for (SnmpVariable ifIndex : snmp.findVars("IF-MIB::ifIndex")) {
            int interfaceIdx = ifIndex.toInt();
            setContext(interfaceIdx);
            if (needToProcessCurrentNetworkInterface()) {
                NetworkInterface networkInterface = createInterface(interfaceIdx, snmpContext);
                for (NetworkInterfacePropertyHandler handler : interfaceHandleType.getPropertyHandlers()) {
                    handler.handle(snmpContext, device, networkInterface);
                }
                interfaces.add(networkInterface);
            }
        }
        return interfaces;
    }

    protected void setContext(int interfaceIdx) {
        snmpContext.put("ifIndex", interfaceIdx);
        snmpContext.put("ifDescr", snmp.findVarAsString("IF-MIB::ifDescr." + interfaceIdx));
        snmpContext.put("ifPhysAddress", snmp.findVarAsHexString("IF-MIB::ifPhysAddress." + interfaceIdx));
    }

    protected boolean needToProcessCurrentNetworkInterface() {
        return isInterfaceDataAvailable() && needToProcessCurrentNetworkInterfaceDependOnDevice();
    }

    protected abstract boolean needToProcessCurrentNetworkInterfaceDependOnDevice();

    protected boolean isInterfaceDataAvailable() {
        return isDescAndIndexAvailable();
    }

    protected boolean isDescAndIndexAvailable() {
        return snmpContext.get("ifIndex") != null && snmpContext.get("ifDescr") != null;
    }

    /**
     * True when the interface description matches one of the regular expressions as a whole.
     */
    protected boolean matchInterfaceByIfDescr(String[] patterns) {
        String ifDescr = snmpContext.getAsString("ifDescr");
        if (ifDescr == null) {
            return false;
        }
        for (String pattern : patterns) {
            if (ifDescr.matches(pattern)) {
                return true;
            }
        }
        return false;
    }

    protected NetworkInterface createInterface(int interfaceIdx, SnmpContext snmpContext) {
        NetworkInterface networkInterface = new NetworkInterface(String.valueOf(interfaceIdx));
        networkInterface.setData(CoreDeviceData.IF_INDEX, interfaceIdx);
        networkInterface.setData(CoreDeviceData.DESCRIPTION, snmpContext.get("ifDescr"));
        networkInterface.setData(CoreDeviceData.MAC_ADDRESS, snmpContext.get("ifPhysAddress"));
        return networkInterface;
    }
}
