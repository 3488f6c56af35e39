/*
 * Keeps an interface unless its ifDescr matches one of the exclusion entries lo, fec0, br1 or br0,
 * the reverse of the include-list check used for INet devices.
 */
package com.e2e.pulsenet.service.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.snmp.networkinterface.InterfaceHandleType;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfaceHandler;
import com.e2e.stingray.snmp.pipeline.SnmpContext;

public class MercuryNetworkInterfaceHandler extends NetworkInterfaceHandler {

  public MercuryNetworkInterfaceHandler( InterfaceHandleType interfaceHandleType, Device device, SnmpContext snmpContext ) {
    super( interfaceHandleType, device, snmpContext );
  }

  @Override
  protected boolean needToProcessCurrentNetworkInterfaceDependOnDevice() {
    // These entries carry no .* suffix, unlike the include patterns in
    // InetNetworkInterfaceHandler.
    final String[] excludeInterface = {"lo", "fec0","br1","br0"};
    if(matchInterfaceByIfDescr(excludeInterface)){
      return false;
    }
    return true;
  }
}
