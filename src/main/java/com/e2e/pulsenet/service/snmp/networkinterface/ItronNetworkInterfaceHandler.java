/*
 * Accepts every interface whatever its description, and treats interface data as available
 * whenever the SNMP context holds a non-null ifIndex, overriding both checks inherited from
 * NetworkInterfaceHandler.
 */
package com.e2e.pulsenet.service.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.snmp.networkinterface.InterfaceHandleType;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfaceHandler;
import com.e2e.stingray.snmp.pipeline.SnmpContext;

public class ItronNetworkInterfaceHandler extends NetworkInterfaceHandler {

  public ItronNetworkInterfaceHandler(InterfaceHandleType interfaceHandleType, Device device, SnmpContext snmpContext) {
    super(interfaceHandleType, device, snmpContext);
  }

  @Override
  protected boolean needToProcessCurrentNetworkInterfaceDependOnDevice() {
    return true;
  }

  @Override
  protected boolean isInterfaceDataAvailable() {
    return snmpContext.get("ifIndex") != null;
  }
}
