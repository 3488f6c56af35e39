package com.e2e.pulsenet.service.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterfaceType;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfacePropertyHandler;
import com.e2e.stingray.snmp.pipeline.SnmpContext;

import org.apache.commons.lang3.StringUtils;

public class WiYZInterfaceTypeHandler extends NetworkInterfacePropertyHandler{
	@Override
	protected void execute(SnmpContext snmpContext,
			NetworkInterface networkInterface) {
		// Reads ifDescr straight from the context. A missing value gives null.
		String ifDescription = snmpContext.getAsString("ifDescr");

		// A prefix match, so eth0 and eth2 become ETHERNET, while br0, wlan0 or none become OTHER.
		networkInterface.setData(CoreDeviceData.IF_TYPE, StringUtils.startsWith(ifDescription, "eth") ? 
				NetworkInterfaceType.ETHERNET : NetworkInterfaceType.OTHER);
		
	}

}
