// Stand-in for the platform: an interface's operational state.
package com.e2e.stingray.core.data.model.networkinterface;

public enum InterfaceOperStatus {
    UP, DOWN, TESTING, UNKNOWN, DORMANT, NOT_PRESENT, LOWER_LAYER_DOWN
}
