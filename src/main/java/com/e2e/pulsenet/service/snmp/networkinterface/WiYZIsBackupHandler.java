/*
 * Marks every interface as not a backup, whatever the SNMP context holds.
 */
package com.e2e.pulsenet.service.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfacePropertyHandler;
import com.e2e.stingray.snmp.pipeline.SnmpContext;

public class WiYZIsBackupHandler extends NetworkInterfacePropertyHandler{
	@Override
	public void execute(SnmpContext snmpContext,
			NetworkInterface networkInterface) {
		// The constant false is written without reading snmpContext, so this handler never reports
		// a backup link.
		networkInterface.setData(CoreDeviceData.IS_BACKUP, false);

	}
}
