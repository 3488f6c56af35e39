/*
 * Classifies each TD220X interface from its description and stores the result as that interface's
 * type.
 */
package com.e2e.pulsenet.service.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterfaceType;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfacePropertyHandler;
import com.e2e.stingray.snmp.pipeline.SnmpContext;

import java.util.Arrays;

public class TD220XInterfaceTypeHandler extends NetworkInterfacePropertyHandler{
	@Override
	protected void execute(SnmpContext snmpContext,
			NetworkInterface networkInterface) {
		String ifDescription = getIfDescription(snmpContext);
		// The description goes to the inherited classifier with two candidate name lists, eth0
		// first and wlan0 second, and the classifier returns the NetworkInterfaceType.
		NetworkInterfaceType type = getCommonNetworkInterfaceType(ifDescription, 
				Arrays.asList("eth0"), 
				Arrays.asList("wlan0"));
		
		networkInterface.setData(CoreDeviceData.IF_TYPE, type);
	}
}
