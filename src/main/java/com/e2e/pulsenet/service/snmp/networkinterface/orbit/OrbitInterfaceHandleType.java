/*
 * Maps each Orbit interface kind, in a configuration and a performance flavour, to the handler
 * class that processes it and to an ordered list of property handlers. Each constant gets its
 * handler class through the constructor. Its property list is filled in afterwards by the static
 * block from a shared pool of property-handler instances. Callers read both through the two
 * InterfaceHandleType getters. Every list starts with the common configuration or performance
 * handler, adds the family handler where there is one, and ends with the variant-specific handler.
 */
package com.e2e.pulsenet.service.snmp.networkinterface.orbit;

import com.e2e.stingray.snmp.networkinterface.InterfaceHandleType;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfaceHandler;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfacePropertyHandler;

import java.util.Arrays;
import java.util.List;

/**
 * The twenty constants come in ten pairs, and both members of a pair name the same processing
 * class. The pair differs only in which property handlers the static block attaches to it.
 */
public enum OrbitInterfaceHandleType implements InterfaceHandleType {
    /**
     * The plain pair is the only one whose property list holds a single entry: ORBIT_CONFIG or
     * ORBIT_PERF.
     */
    ORBIT_CONFIGURATION(OrbitInterfaceHandler.OrbitNetworkInterfaceHandler.class),
    ORBIT_PERFORMANCE(OrbitInterfaceHandler.OrbitNetworkInterfaceHandler.class),

    ORBIT_CONFIGURATION_CELL(OrbitInterfaceHandler.OrbitCellInterfaceHandler.class),
    ORBIT_PERFORMANCE_CELL(OrbitInterfaceHandler.OrbitCellInterfaceHandler.class),

    ORBIT_CONFIGURATION_WIFI_STATION(OrbitInterfaceHandler.OrbitWifiStationInterfaceHandler.class),
    ORBIT_PERFORMANCE_WIFI_STATION(OrbitInterfaceHandler.OrbitWifiStationInterfaceHandler.class),

    ORBIT_CONFIGURATION_WIFI_ACCESS_POINT(OrbitInterfaceHandler.OrbitWifiAccessPointInterfaceHandler.class),
    ORBIT_PERFORMANCE_WIFI_ACCESS_POINT(OrbitInterfaceHandler.OrbitWifiAccessPointInterfaceHandler.class),

    ORBIT_CONFIGURATION_NX_ACCESS_POINT(OrbitInterfaceHandler.OrbitNxAccessPointInterfaceHandler.class),
    ORBIT_PERFORMANCE_NX_ACCESS_POINT(OrbitInterfaceHandler.OrbitNxAccessPointInterfaceHandler.class),

    ORBIT_CONFIGURATION_NX_REMOTE(OrbitInterfaceHandler.OrbitNxRemoteInterfaceHandler.class),
    ORBIT_PERFORMANCE_NX_REMOTE(OrbitInterfaceHandler.OrbitNxRemoteInterfaceHandler.class),

    ORBIT_CONFIGURATION_LN_ACCESS_POINT(OrbitInterfaceHandler.OrbitLnAccessPointInterfaceHandler.class),
    ORBIT_PERFORMANCE_LN_ACCESS_POINT(OrbitInterfaceHandler.OrbitLnAccessPointInterfaceHandler.class),

    ORBIT_CONFIGURATION_LN_REMOTE(OrbitInterfaceHandler.OrbitLnRemoteInterfaceHandler.class),
    ORBIT_PERFORMANCE_LN_REMOTE(OrbitInterfaceHandler.OrbitLnRemoteInterfaceHandler.class),

    ORBIT_CONFIGURATION_LW_ACCESS_POINT(OrbitInterfaceHandler.OrbitLwAccessPointInterfaceHandler.class),
    ORBIT_PERFORMANCE_LW_ACCESS_POINT(OrbitInterfaceHandler.OrbitLwAccessPointInterfaceHandler.class),

    ORBIT_CONFIGURATION_LW_REMOTE(OrbitInterfaceHandler.OrbitLwRemoteInterfaceHandler.class),
    ORBIT_PERFORMANCE_LW_REMOTE(OrbitInterfaceHandler.OrbitLwRemoteInterfaceHandler.class);

    /**
     * Each property handler is created once and reused across constants. For example, ORBIT_CONFIG
     * appears in all ten configuration lists, so any state it holds is shared by all of them.
     */
    private static final OrbitInterfacePropertyHandler ORBIT_CONFIG = new OrbitInterfacePropertyHandler.OrbitConfigPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_CELL_CONFIG = new OrbitInterfacePropertyHandler.OrbitCellConfigPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_WIFI_CONFIG = new OrbitInterfacePropertyHandler.OrbitWifiConfigPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_WIFI_STATION_CONFIG = new OrbitInterfacePropertyHandler.OrbitWifiStationConfigPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_WIFI_AP_CONFIG = new OrbitInterfacePropertyHandler.OrbitWifiAccessPointConfigPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_NX_CONFIG = new OrbitInterfacePropertyHandler.OrbitNxConfigPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_NX_AP_CONFIG = new OrbitInterfacePropertyHandler.OrbitNxAccessPointConfigPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_LN_CONFIG = new OrbitInterfacePropertyHandler.OrbitLnConfigPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_LN_AP_CONFIG = new OrbitInterfacePropertyHandler.OrbitLnAccessPointConfigPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_LW_CONFIG = new OrbitInterfacePropertyHandler.OrbitLwConfigPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_LW_AP_CONFIG = new OrbitInterfacePropertyHandler.OrbitLwAccessPointConfigPropertyHandler();


    /**
     * There are three more performance handlers than configuration handlers, because the NX, LN
     * and LW remote kinds each get their own performance handler. They have no configuration
     * counterpart.
     */
    private static final OrbitInterfacePropertyHandler ORBIT_PERF = new OrbitInterfacePropertyHandler.OrbitPerfPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_CELL_PERF = new OrbitInterfacePropertyHandler.OrbitCellPerfPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_WIFI_PERF = new OrbitInterfacePropertyHandler.OrbitWifiPerfPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_WIFI_STATION_PERF = new OrbitInterfacePropertyHandler.OrbitWifiStationPerfPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_WIFI_AP_PERF = new OrbitInterfacePropertyHandler.OrbitWifiAccessPointPerfPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_NX_PERF = new OrbitInterfacePropertyHandler.OrbitNxPerfPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_NX_AP_PERF = new OrbitInterfacePropertyHandler.OrbitNxAccessPointPerfPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_NX_REMOTE_PERF = new OrbitInterfacePropertyHandler.OrbitNxRemotePerfPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_LN_PERF = new OrbitInterfacePropertyHandler.OrbitLnPerfPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_LN_AP_PERF = new OrbitInterfacePropertyHandler.OrbitLnAccessPointPerfPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_LN_REMOTE_PERF = new OrbitInterfacePropertyHandler.OrbitLnRemotePerfPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_LW_PERF = new OrbitInterfacePropertyHandler.OrbitLwPerfPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_LW_AP_PERF = new OrbitInterfacePropertyHandler.OrbitLwAccessPointPerfPropertyHandler();
    private static final OrbitInterfacePropertyHandler ORBIT_LW_REMOTE_PERF = new OrbitInterfacePropertyHandler.OrbitLwRemotePerfPropertyHandler();


    static {
        // This assignment cannot happen in the constructor. Enum constants are built before the
        // static fields above are initialized, so those fields would still be null there. This
        // block runs after both, in textual order.
        ORBIT_CONFIGURATION.propertyHandlers = Arrays
                .asList(ORBIT_CONFIG);

        ORBIT_CONFIGURATION_CELL.propertyHandlers = Arrays
                .asList(ORBIT_CONFIG, ORBIT_CELL_CONFIG);

        // Both Wi-Fi variants share ORBIT_WIFI_CONFIG as their middle entry and differ only in the
        // last handler.
        ORBIT_CONFIGURATION_WIFI_STATION.propertyHandlers = Arrays
                .asList(ORBIT_CONFIG, ORBIT_WIFI_CONFIG,
                        ORBIT_WIFI_STATION_CONFIG);

        ORBIT_CONFIGURATION_WIFI_ACCESS_POINT.propertyHandlers = Arrays
                .asList(ORBIT_CONFIG, ORBIT_WIFI_CONFIG,
                        ORBIT_WIFI_AP_CONFIG);
        ORBIT_CONFIGURATION_NX_ACCESS_POINT.propertyHandlers = Arrays
                .asList(ORBIT_CONFIG, ORBIT_NX_CONFIG,
                        ORBIT_NX_AP_CONFIG);
        // Remote configuration lists end at the family handler. For example, NX_REMOTE gets
        // [ORBIT_CONFIG, ORBIT_NX_CONFIG], two entries, where NX_ACCESS_POINT gets three.
        ORBIT_CONFIGURATION_NX_REMOTE.propertyHandlers = Arrays
                .asList(ORBIT_CONFIG, ORBIT_NX_CONFIG);
        ORBIT_CONFIGURATION_LN_ACCESS_POINT.propertyHandlers = Arrays
                .asList(ORBIT_CONFIG, ORBIT_LN_CONFIG,
                        ORBIT_LN_AP_CONFIG);
        ORBIT_CONFIGURATION_LN_REMOTE.propertyHandlers = Arrays
                .asList(ORBIT_CONFIG, ORBIT_LN_CONFIG);
        ORBIT_CONFIGURATION_LW_ACCESS_POINT.propertyHandlers = Arrays
                .asList(ORBIT_CONFIG, ORBIT_LW_CONFIG,
                        ORBIT_LW_AP_CONFIG);
        ORBIT_CONFIGURATION_LW_REMOTE.propertyHandlers = Arrays
                .asList(ORBIT_CONFIG, ORBIT_LW_CONFIG);

        // In the performance lists every non-plain kind has a third entry, remotes included. Take
        // ORBIT_PERFORMANCE_WIFI_STATION: its list is [ORBIT_PERF, ORBIT_WIFI_PERF,
        // ORBIT_WIFI_STATION_PERF], and its processing class is OrbitWifiStationInterfaceHandler.
        ORBIT_PERFORMANCE.propertyHandlers = Arrays
                .asList(ORBIT_PERF);
        ORBIT_PERFORMANCE_CELL.propertyHandlers = Arrays
                .asList(ORBIT_PERF, ORBIT_CELL_PERF);
        ORBIT_PERFORMANCE_WIFI_STATION.propertyHandlers = Arrays
                .asList(ORBIT_PERF, ORBIT_WIFI_PERF,
                        ORBIT_WIFI_STATION_PERF);
        ORBIT_PERFORMANCE_WIFI_ACCESS_POINT.propertyHandlers = Arrays
                .asList(ORBIT_PERF, ORBIT_WIFI_PERF,
                        ORBIT_WIFI_AP_PERF);

        ORBIT_PERFORMANCE_NX_ACCESS_POINT.propertyHandlers = Arrays
                .asList(ORBIT_PERF, ORBIT_NX_PERF,
                        ORBIT_NX_AP_PERF);
        // Unlike its configuration twin, this remote list ends with the remote-specific handler,
        // ORBIT_NX_REMOTE_PERF.
        ORBIT_PERFORMANCE_NX_REMOTE.propertyHandlers = Arrays
                .asList(ORBIT_PERF, ORBIT_NX_PERF,
                        ORBIT_NX_REMOTE_PERF);
        ORBIT_PERFORMANCE_LN_ACCESS_POINT.propertyHandlers = Arrays
                .asList(ORBIT_PERF, ORBIT_LN_PERF,
                        ORBIT_LN_AP_PERF);
        ORBIT_PERFORMANCE_LN_REMOTE.propertyHandlers = Arrays
                .asList(ORBIT_PERF, ORBIT_LN_PERF,
                        ORBIT_LN_REMOTE_PERF);

        ORBIT_PERFORMANCE_LW_ACCESS_POINT.propertyHandlers = Arrays
                .asList(ORBIT_PERF, ORBIT_LW_PERF,
                        ORBIT_LW_AP_PERF);
        ORBIT_PERFORMANCE_LW_REMOTE.propertyHandlers = Arrays
                .asList(ORBIT_PERF, ORBIT_LW_PERF,
                        ORBIT_LW_REMOTE_PERF);
    }

    /**
     * This holds the class itself, not an instance; whatever calls getProcessHandler decides how
     * and when that class gets instantiated.
     */
    private final Class<? extends NetworkInterfaceHandler> processHandler;
    /**
     * This field is not final because the static block assigns it after construction. Every
     * constant receives a value there, so it is non-null once class initialization has finished.
     */
    private List<NetworkInterfacePropertyHandler> propertyHandlers;

    @Override
    public Class<? extends NetworkInterfaceHandler> getProcessHandler() {
        return processHandler;
    }

    @Override
    public List<NetworkInterfacePropertyHandler> getPropertyHandlers() {
        return propertyHandlers;
    }

    /**
     * The constructor records only the processing class, and propertyHandlers stays null until the
     * static block runs.
     */
    OrbitInterfaceHandleType(Class<? extends NetworkInterfaceHandler> handler) {
        this.processHandler = handler;
    }
}
