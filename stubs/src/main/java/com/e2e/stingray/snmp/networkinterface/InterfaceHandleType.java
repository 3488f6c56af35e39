// Stand-in for the platform: a kind of interface: the handler class that picks the interfaces and the property handlers that read their values.
package com.e2e.stingray.snmp.networkinterface;

import java.util.List;

public interface InterfaceHandleType {

    Class<? extends NetworkInterfaceHandler> getProcessHandler();

    List<NetworkInterfacePropertyHandler> getPropertyHandlers();
}
