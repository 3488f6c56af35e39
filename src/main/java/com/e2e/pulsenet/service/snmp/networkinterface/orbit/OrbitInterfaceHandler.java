/*
 * Decides which rows of a device's SNMP interface table to keep, and builds a NetworkInterface
 * record for each row kept. setContext stores the row's index, ifName and hex MAC in the shared
 * snmpContext under "ifIndex", "ifDescr" and "ifPhysAddress". The mode-match helpers and every
 * createInterface read those keys back, so setContext must run for a row before they do.
 * needToProcessCurrentNetworkInterface first applies the inherited availability check and then the
 * check each nested subclass supplies. Each nested handler picks one group of rows by interface
 * name and, for Wi-Fi and radio rows, by the mode the device reports for that row.
 */
package com.e2e.pulsenet.service.snmp.networkinterface.orbit;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.pulsenet.common.model.types.LnDeviceMode;
import com.e2e.pulsenet.common.model.types.LwDeviceMode;
import com.e2e.pulsenet.common.model.types.MdsInterfaceType;
import com.e2e.pulsenet.common.model.types.NxDeviceMode;
import com.e2e.pulsenet.common.model.types.WifiOperationMode;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterfaceType;
import com.e2e.stingray.snmp.networkinterface.InterfaceHandleType;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfaceHandler;
import com.e2e.stingray.snmp.pipeline.SnmpContext;

public abstract class OrbitInterfaceHandler extends NetworkInterfaceHandler {

    /**
     * Interface names that the nested handlers compare against the current row's description
     * through the inherited matchInterfaceByIfDescr.
     */
    static final String ETHERNET_IF_NAME        = "ETH";
    static final String CELL_IF_NAME            = "Cell";
    static final String CELL2_IF_NAME           = "Cell2";
    static final String CELL_HPUE_IF_NAME       = "Cell-HPUE";
    static final String WIFI_IF_NAME            = "Wi-Fi";
    static final String NX_IF_NAME              = "NxRadio";
    static final String LN_IF_NAME              = "LnRadio";
    static final String LW_IF_NAME              = "LwRadio";
    static final String MPRU_NX_IF_NAME         = "nxms";
    static final String MPRL_LN_IF_NAME         = "lnms";
    static final String MPRL_LW_IF_NAME         = "lwms";
    /**
     * These bracketed forms are passed to matchInterfaceByIfDescr unchanged. Whether nx-[12]/0/0
     * covers nx-1/0/0 and nx-2/0/0 therefore depends on that inherited method treating its
     * arguments as patterns.
     */
    static final String MPRU_NX_IF              = "nx-[12]/0/0";
    static final String MPRL_LN_IF              = "ln-[12]/0/0";
    static final String MPRL_LW_IF              = "lw-[12]/0/0";

    public OrbitInterfaceHandler(InterfaceHandleType interfaceHandleType, Device device, SnmpContext snmpContext) {
        super(interfaceHandleType, device, snmpContext);
    }

    /**
     * Must be called for a row before any match helper or createInterface runs for it. For
     * interfaceIdx 7, it reads ifName.7 and ifPhysAddress.7 and overwrites the previous row's
     * three entries in the shared context.
     */
    protected void setContext(int interfaceIdx) {
        snmpContext.put("ifIndex", interfaceIdx);
        snmpContext.put("ifDescr", snmp.findVarAsString("ifName." + interfaceIdx));
        snmpContext.put("ifPhysAddress", snmp.findVarAsHexString("ifPhysAddress." + interfaceIdx));
    }

    /**
     * Reads the row index from the context, so setContext must have run first; a missing "ifIndex"
     * entry makes the int unboxing throw. For index 3, it looks up
     * MDS-IF-IEEE80211-MIB::mIfDot11Mode.3. If no mode value comes back, equals returns false, so
     * a row without a mode never matches.
     */
    protected boolean matchInterfaceByWifiMode(WifiOperationMode wifiMode) {
        int ifIndex = (int) snmpContext.get("ifIndex");
        WifiOperationMode mode = snmp.findEnumVar(WifiOperationMode.class, "MDS-IF-IEEE80211-MIB::mIfDot11Mode." + ifIndex);
        return wifiMode.equals(mode);
    }

    /**
     * Works like matchInterfaceByWifiMode, but reads the NX current-device-mode variable for the
     * row held in the context.
     */
    protected boolean matchNxInterfaceByDeviceMode(NxDeviceMode deviceMode) {
        int ifIndex = (int) snmpContext.get("ifIndex");

        NxDeviceMode mode = snmp.findEnumVar(NxDeviceMode.class, "MDS-IF-NX-MIB::mIfNxCurrentDeviceMode." + ifIndex);
        return deviceMode.equals(mode);
    }

    /**
     * Works like the NX check, but reads the LN current-device-mode variable for the current row.
     */
    protected boolean matchLnInterfaceByDeviceMode(LnDeviceMode deviceMode) {
        int ifIndex = (int) snmpContext.get("ifIndex");

        LnDeviceMode mode = snmp.findEnumVar(LnDeviceMode.class, "MDS-IF-LN-MIB::mIfLnCurrentDeviceMode." + ifIndex);
        return deviceMode.equals(mode);
    }

    /**
     * Works like the NX check, but reads the LW current-device-mode variable for the current row.
     */
    protected boolean matchLwInterfaceByDeviceMode(LwDeviceMode deviceMode) {
        int ifIndex = (int) snmpContext.get("ifIndex");

        LwDeviceMode mode = snmp.findEnumVar(LwDeviceMode.class, "MDS-IF-LW-MIB::mIfLwCurrentDeviceMode." + ifIndex);
        return deviceMode.equals(mode);
    }

    /**
     * The && short-circuits, so when description or index is unavailable, the subclass check and
     * its SNMP mode lookups are never run.
     */
    protected boolean needToProcessCurrentNetworkInterface() {
        // check SNMP response and calls the polymorphic method for checking the matching interface
        return isDescAndIndexAvailable() && needToProcessCurrentNetworkInterfaceDependOnDevice();
    }

    /**
     * Keeps rows that no Cell or radio handler below claims. Its exclude list holds every name
     * those handlers include, so none of their rows reach it.
     */
    public static class OrbitNetworkInterfaceHandler extends OrbitInterfaceHandler {
        /**
         * Holds the loopback name, the three cellular names and all radio names and forms. A name
         * added to any include list below should also be added here, or the row would be claimed
         * twice.
         */
        private final static String[] EXCLUDE_INTERFACES = { "lo", CELL_IF_NAME, CELL2_IF_NAME, CELL_HPUE_IF_NAME,
                NX_IF_NAME, LN_IF_NAME, LW_IF_NAME,
                MPRU_NX_IF_NAME, MPRL_LN_IF_NAME, MPRL_LW_IF_NAME,
                MPRU_NX_IF, MPRL_LN_IF, MPRL_LW_IF };
        private final static String[] WIFI_INTERFACE = {WIFI_IF_NAME};

        public OrbitNetworkInterfaceHandler(InterfaceHandleType interfaceHandleType, Device device, SnmpContext snmpContext) {
            super(interfaceHandleType, device, snmpContext);
        }

        @Override
        protected boolean needToProcessCurrentNetworkInterfaceDependOnDevice() {
            // get everything except loopback, Cell and radio interfaces, and Wi-Fi unless its mode is unknown
            if (matchInterfaceByIfDescr(EXCLUDE_INTERFACES)) {
                return false;
            }
            // Wi-Fi is kept only when its mode reads exactly UNKNOWN. A Wi-Fi row with no readable
            // mode makes the match false, the negation true, and so the row is dropped. STATION
            // and ACCESS_POINT rows are left to the two Wi-Fi handlers below.
            if (matchInterfaceByIfDescr(WIFI_INTERFACE) && !matchInterfaceByWifiMode(WifiOperationMode.UNKNOWN)) {
                return false;
            }

            return true;
        }
    }

    /* *******************************************************
     * Cellular Interface
     * *******************************************************/
    public static class OrbitCellInterfaceHandler extends OrbitInterfaceHandler {

        public OrbitCellInterfaceHandler(InterfaceHandleType interfaceHandleType, Device device,
                SnmpContext snmpContext) {
            super(interfaceHandleType, device, snmpContext);
        }

        @Override
        protected boolean needToProcessCurrentNetworkInterfaceDependOnDevice() {
            // Matches only by name; no mode lookup is done for cellular rows.
            final String[] includeInterfaces = { CELL_IF_NAME, CELL2_IF_NAME, CELL_HPUE_IF_NAME };
            return matchInterfaceByIfDescr(includeInterfaces);
        }

        /**
         * Reads from the passed-in context, not the field. For interfaceIdx 4, it yields an
         * interface with id "4" carrying the MAC and description that setContext stored for that
         * row.
         */
        protected NetworkInterface createInterface(int interfaceIdx, SnmpContext snmpContext) {
            NetworkInterface networkInterface = new NetworkInterface(String.valueOf(interfaceIdx));

            networkInterface.setData(CoreDeviceData.IF_TYPE, NetworkInterfaceType.CELLULAR);
            networkInterface.setData(CoreDeviceData.MAC_ADDRESS, snmpContext.get("ifPhysAddress"));
            networkInterface.setData(CoreDeviceData.DESCRIPTION, snmpContext.get("ifDescr"));

            return networkInterface;
        }
    }

    /* *******************************************************
     * WiFi Interface
     * *******************************************************/
    public static class OrbitWifiStationInterfaceHandler extends OrbitInterfaceHandler {

        public OrbitWifiStationInterfaceHandler(InterfaceHandleType interfaceHandleType, Device device,
                SnmpContext snmpContext) {
            super(interfaceHandleType, device, snmpContext);
        }

        @Override
        protected boolean needToProcessCurrentNetworkInterfaceDependOnDevice() {
            final String[] includeInterfaces = { WIFI_IF_NAME };
            // Together with the access-point handler and the general handler's UNKNOWN test, a
            // Wi-Fi row with one of those three modes is taken by exactly one handler.
            return matchInterfaceByIfDescr(includeInterfaces) && matchInterfaceByWifiMode(WifiOperationMode.STATION);
        }

        /**
         * Differs from the access-point version only in the handler that selects the row; both
         * record the WIRELESS type.
         */
        protected NetworkInterface createInterface(int interfaceIdx, SnmpContext snmpContext) {
            NetworkInterface networkInterface = new NetworkInterface(String.valueOf(interfaceIdx));

            networkInterface.setData(CoreDeviceData.IF_TYPE, NetworkInterfaceType.WIRELESS);
            networkInterface.setData(CoreDeviceData.MAC_ADDRESS, snmpContext.get("ifPhysAddress"));
            networkInterface.setData(CoreDeviceData.DESCRIPTION, snmpContext.get("ifDescr"));

            return networkInterface;
        }
    }

    public static class OrbitWifiAccessPointInterfaceHandler extends OrbitInterfaceHandler {

        public OrbitWifiAccessPointInterfaceHandler(InterfaceHandleType interfaceHandleType, Device device,
                SnmpContext snmpContext) {

            super(interfaceHandleType, device, snmpContext);
        }

        @Override
        protected boolean needToProcessCurrentNetworkInterfaceDependOnDevice() {
            final String[] includeInterfaces = { WIFI_IF_NAME };
            // The name test runs first, so the mode OID is only queried for rows named Wi-Fi.
            return matchInterfaceByIfDescr(includeInterfaces) && matchInterfaceByWifiMode(WifiOperationMode.ACCESS_POINT);
        }

        protected NetworkInterface createInterface(int interfaceIdx, SnmpContext snmpContext) {
            NetworkInterface networkInterface = new NetworkInterface(String.valueOf(interfaceIdx));

            networkInterface.setData(CoreDeviceData.IF_TYPE, NetworkInterfaceType.WIRELESS);
            networkInterface.setData(CoreDeviceData.MAC_ADDRESS, snmpContext.get("ifPhysAddress"));
            networkInterface.setData(CoreDeviceData.DESCRIPTION, snmpContext.get("ifDescr"));

            return networkInterface;
        }
    }

    /* *******************************************************
     * NX Interface
     * *******************************************************/
    public static class OrbitNxAccessPointInterfaceHandler extends OrbitInterfaceHandler {

        public OrbitNxAccessPointInterfaceHandler(InterfaceHandleType interfaceHandleType, Device device, SnmpContext snmpContext) {
            super(interfaceHandleType, device, snmpContext);
        }

        @Override
        protected boolean needToProcessCurrentNetworkInterfaceDependOnDevice() {
            // Covers the plain radio name, the nxms name and the nx-[12]/0/0 form, so the same
            // radio is recognised under either naming scheme a device reports.
            final String[] includeInterfaces = { NX_IF_NAME, MPRU_NX_IF_NAME, MPRU_NX_IF };
            return matchInterfaceByIfDescr(includeInterfaces) && matchNxInterfaceByDeviceMode(NxDeviceMode.ACCESSPOINT);
        }

        /**
         * The radio family goes in MdsData.MDS_IF_TYPE while the core IF_TYPE stays OTHER. Code
         * that must tell NX, LN and LW apart has to read MDS_IF_TYPE.
         */
        protected NetworkInterface createInterface(int interfaceIdx, SnmpContext snmpContext) {
            NetworkInterface networkInterface = new NetworkInterface(String.valueOf(interfaceIdx));

            networkInterface.setData(MdsData.MDS_IF_TYPE, MdsInterfaceType.NX);
            networkInterface.setData(CoreDeviceData.IF_TYPE, NetworkInterfaceType.OTHER);
            networkInterface.setData(CoreDeviceData.MAC_ADDRESS, snmpContext.get("ifPhysAddress"));
            networkInterface.setData(CoreDeviceData.DESCRIPTION, snmpContext.get("ifDescr"));

            return networkInterface;
        }
    }

    public static class OrbitNxRemoteInterfaceHandler extends OrbitInterfaceHandler {

        public OrbitNxRemoteInterfaceHandler(InterfaceHandleType interfaceHandleType, Device device, SnmpContext snmpContext) {
            super(interfaceHandleType, device, snmpContext);
        }

        @Override
        protected boolean needToProcessCurrentNetworkInterfaceDependOnDevice() {
            final String[] includeInterfaces = { NX_IF_NAME, MPRU_NX_IF_NAME, MPRU_NX_IF };
            // When the mode is not REMOTE, the mode OID is read a second time to test
            // STOREANDFORWARD. Either mode sends the row here, while ACCESSPOINT sends it to the
            // access-point handler instead.
            return matchInterfaceByIfDescr(includeInterfaces) &&
                    ((matchNxInterfaceByDeviceMode(NxDeviceMode.REMOTE)) || matchNxInterfaceByDeviceMode(NxDeviceMode.STOREANDFORWARD));
        }

        /**
         * Builds the same record as the NX access-point handler. The two differ only in which
         * device modes select the row.
         */
        protected NetworkInterface createInterface(int interfaceIdx, SnmpContext snmpContext) {
            NetworkInterface networkInterface = new NetworkInterface(String.valueOf(interfaceIdx));

            networkInterface.setData(MdsData.MDS_IF_TYPE, MdsInterfaceType.NX);
            networkInterface.setData(CoreDeviceData.IF_TYPE, NetworkInterfaceType.OTHER);
            networkInterface.setData(CoreDeviceData.MAC_ADDRESS, snmpContext.get("ifPhysAddress"));
            networkInterface.setData(CoreDeviceData.DESCRIPTION, snmpContext.get("ifDescr"));

            return networkInterface;
        }
    }

    /* *******************************************************
     * LN Interface
     * *******************************************************/
    public static class OrbitLnAccessPointInterfaceHandler extends OrbitInterfaceHandler {

        public OrbitLnAccessPointInterfaceHandler(InterfaceHandleType interfaceHandleType, Device device, SnmpContext snmpContext) {
            super(interfaceHandleType, device, snmpContext);
        }

        @Override
        protected boolean needToProcessCurrentNetworkInterfaceDependOnDevice() {
            // Same name set as the LN remote handler; the two are told apart only by the LN device
            // mode.
            final String[] includeInterfaces = { LN_IF_NAME, MPRL_LN_IF_NAME, MPRL_LN_IF };
            return matchInterfaceByIfDescr(includeInterfaces) && matchLnInterfaceByDeviceMode(LnDeviceMode.ACCESSPOINT);
        }

        /**
         * LN rows get MDS_IF_TYPE LN, with the core IF_TYPE left as OTHER, as for NX.
         */
        protected NetworkInterface createInterface(int interfaceIdx, SnmpContext snmpContext) {
            NetworkInterface networkInterface = new NetworkInterface(String.valueOf(interfaceIdx));

            networkInterface.setData(MdsData.MDS_IF_TYPE, MdsInterfaceType.LN);
            networkInterface.setData(CoreDeviceData.IF_TYPE, NetworkInterfaceType.OTHER);
            networkInterface.setData(CoreDeviceData.MAC_ADDRESS, snmpContext.get("ifPhysAddress"));
            networkInterface.setData(CoreDeviceData.DESCRIPTION, snmpContext.get("ifDescr"));

            return networkInterface;
        }
    }

    public static class OrbitLnRemoteInterfaceHandler extends OrbitInterfaceHandler {

        public OrbitLnRemoteInterfaceHandler(InterfaceHandleType interfaceHandleType, Device device, SnmpContext snmpContext) {
            super(interfaceHandleType, device, snmpContext);
        }

        @Override
        protected boolean needToProcessCurrentNetworkInterfaceDependOnDevice() {
            final String[] includeInterfaces = { LN_IF_NAME, MPRL_LN_IF_NAME, MPRL_LN_IF };
            // Accepts REMOTE or STOREANDFORWARD. An LN row in any other mode besides ACCESSPOINT
            // is picked up by neither LN handler.
            return matchInterfaceByIfDescr(includeInterfaces) &&
                    ((matchLnInterfaceByDeviceMode(LnDeviceMode.REMOTE)) || matchLnInterfaceByDeviceMode(LnDeviceMode.STOREANDFORWARD));
        }

        /**
         * Builds the same record as the LN access-point handler. The two differ only in which
         * device modes select the row.
         */
        protected NetworkInterface createInterface(int interfaceIdx, SnmpContext snmpContext) {
            NetworkInterface networkInterface = new NetworkInterface(String.valueOf(interfaceIdx));

            networkInterface.setData(MdsData.MDS_IF_TYPE, MdsInterfaceType.LN);
            networkInterface.setData(CoreDeviceData.IF_TYPE, NetworkInterfaceType.OTHER);
            networkInterface.setData(CoreDeviceData.MAC_ADDRESS, snmpContext.get("ifPhysAddress"));
            networkInterface.setData(CoreDeviceData.DESCRIPTION, snmpContext.get("ifDescr"));

            return networkInterface;
        }
    }

    /* *******************************************************
     * LW Interface
     * *******************************************************/
    public static class OrbitLwAccessPointInterfaceHandler extends OrbitInterfaceHandler {

        public OrbitLwAccessPointInterfaceHandler(InterfaceHandleType interfaceHandleType, Device device, SnmpContext snmpContext) {
            super(interfaceHandleType, device, snmpContext);
        }

        @Override
        protected boolean needToProcessCurrentNetworkInterfaceDependOnDevice() {
            // Same name set as the LW remote handler; the two are told apart only by the LW device
            // mode.
            final String[] includeInterfaces = { LW_IF_NAME, MPRL_LW_IF_NAME, MPRL_LW_IF };
            return matchInterfaceByIfDescr(includeInterfaces) && matchLwInterfaceByDeviceMode(LwDeviceMode.ACCESSPOINT);
        }

        /**
         * LW rows get MDS_IF_TYPE LW, with the core IF_TYPE left as OTHER, as for NX and LN.
         */
        protected NetworkInterface createInterface(int interfaceIdx, SnmpContext snmpContext) {
            NetworkInterface networkInterface = new NetworkInterface(String.valueOf(interfaceIdx));

            networkInterface.setData(MdsData.MDS_IF_TYPE, MdsInterfaceType.LW);
            networkInterface.setData(CoreDeviceData.IF_TYPE, NetworkInterfaceType.OTHER);
            networkInterface.setData(CoreDeviceData.MAC_ADDRESS, snmpContext.get("ifPhysAddress"));
            networkInterface.setData(CoreDeviceData.DESCRIPTION, snmpContext.get("ifDescr"));

            return networkInterface;
        }
    }

    public static class OrbitLwRemoteInterfaceHandler extends OrbitInterfaceHandler {

        public OrbitLwRemoteInterfaceHandler(InterfaceHandleType interfaceHandleType, Device device, SnmpContext snmpContext) {
            super(interfaceHandleType, device, snmpContext);
        }

        @Override
        protected boolean needToProcessCurrentNetworkInterfaceDependOnDevice() {
            final String[] includeInterfaces = { LW_IF_NAME, MPRL_LW_IF_NAME, MPRL_LW_IF };
            // Same REMOTE-or-STOREANDFORWARD rule as the NX and LN remote handlers, applied to the
            // LW device-mode variable.
            return matchInterfaceByIfDescr(includeInterfaces) &&
                    ((matchLwInterfaceByDeviceMode(LwDeviceMode.REMOTE)) || matchLwInterfaceByDeviceMode(LwDeviceMode.STOREANDFORWARD));
        }

        /**
         * Builds the same record as the LW access-point handler. The two differ only in which
         * device modes select the row.
         */
        protected NetworkInterface createInterface(int interfaceIdx, SnmpContext snmpContext) {
            NetworkInterface networkInterface = new NetworkInterface(String.valueOf(interfaceIdx));

            networkInterface.setData(MdsData.MDS_IF_TYPE, MdsInterfaceType.LW);
            networkInterface.setData(CoreDeviceData.IF_TYPE, NetworkInterfaceType.OTHER);
            networkInterface.setData(CoreDeviceData.MAC_ADDRESS, snmpContext.get("ifPhysAddress"));
            networkInterface.setData(CoreDeviceData.DESCRIPTION, snmpContext.get("ifDescr"));

            return networkInterface;
        }
    }

}
