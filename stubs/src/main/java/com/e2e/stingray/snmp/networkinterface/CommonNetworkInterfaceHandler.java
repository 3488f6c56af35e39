// Stand-in for the platform: keeps every interface of the device.
package com.e2e.stingray.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.snmp.pipeline.SnmpContext;

public class CommonNetworkInterfaceHandler extends NetworkInterfaceHandler {

    public CommonNetworkInterfaceHandler(InterfaceHandleType interfaceHandleType, Device device, SnmpContext snmpContext) {
        super(interfaceHandleType, device, snmpContext);
    }

    @Override
    protected boolean needToProcessCurrentNetworkInterfaceDependOnDevice() {
        return true;
    }
}
