package com.e2e.pulsenet.service.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterfaceType;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfacePropertyHandler;
import com.e2e.stingray.snmp.pipeline.SnmpContext;

public class WiYZInterfaceTypeHandler extends NetworkInterfacePropertyHandler{
	@Override
	protected void execute(SnmpContext snmpContext,
			NetworkInterface networkInterface) {
		// Reads ifDescr straight from the context. A missing value gives null, and startsWith
		// below then throws.
		String ifDescription = snmpContext.getAsString("ifDescr");

		// A prefix match, so eth0 and eth2 become ETHERNET, while br0 or wlan0 become OTHER.
		networkInterface.setData(CoreDeviceData.IF_TYPE, ifDescription.startsWith("eth") ? 
				NetworkInterfaceType.ETHERNET : NetworkInterfaceType.OTHER);
		
	}

}
