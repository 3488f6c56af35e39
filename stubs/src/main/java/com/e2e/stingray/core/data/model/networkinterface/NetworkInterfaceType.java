// Stand-in for the platform: the kind of a network interface.
package com.e2e.stingray.core.data.model.networkinterface;

public enum NetworkInterfaceType {
    OTHER, ETHERNET, CELLULAR, WIRELESS
}
