// Stand-in for the platform: an interface's administrative state.
package com.e2e.stingray.core.data.model.networkinterface;

public enum InterfaceAdminStatus {
    UP, DOWN, TESTING
}
