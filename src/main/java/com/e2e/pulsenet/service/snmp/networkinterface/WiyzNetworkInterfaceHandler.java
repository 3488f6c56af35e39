/*
 * Narrows interface processing to a fixed set of interface descriptions and otherwise leaves
 * construction to the parent handler.
 */
package com.e2e.pulsenet.service.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.snmp.networkinterface.InterfaceHandleType;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfaceHandler;
import com.e2e.stingray.snmp.pipeline.SnmpContext;

public class WiyzNetworkInterfaceHandler extends NetworkInterfaceHandler{

	public WiyzNetworkInterfaceHandler(InterfaceHandleType interfaceHandleType,
			Device device, SnmpContext snmpContext) {
		super(interfaceHandleType, device, snmpContext);
	}
	
	@Override
    protected boolean needToProcessCurrentNetworkInterfaceDependOnDevice() {
		// The array is rebuilt on each call, and its three names are the whole allow-list handed
		// to the inherited matcher.
		String[] includeInterfaces = {"eth0", "eth2", "br0"};
		return matchInterfaceByIfDescr(includeInterfaces);
    }
}
