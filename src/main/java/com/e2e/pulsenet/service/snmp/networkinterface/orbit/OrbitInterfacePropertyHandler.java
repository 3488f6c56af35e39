/*
 * Fills NetworkInterface records from SNMP readings, with nested handlers per interface kind for
 * config polls and for perf polls, each overriding execute. The two base handlers set IF_INDEX
 * through the shared handle types and derive the interface type from its description; the other
 * handlers read IF_INDEX back from the interface. Access point handlers turn the device's
 * connection tables into lightweight remote Device copies found by IP and append them to lists in
 * the SnmpContext. Its keys connRemotes, apRemotes and tailEndLinks must already hold a Set and
 * Lists, since they are cast and used with no null check.
 */
package com.e2e.pulsenet.service.snmp.networkinterface.orbit;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.pulsenet.common.model.types.BooleanEnum;
import com.e2e.pulsenet.common.model.types.CellBandwidth;
import com.e2e.pulsenet.common.model.types.CellEmmState;
import com.e2e.pulsenet.common.model.types.CellModemState;
import com.e2e.pulsenet.common.model.types.CellModemType;
import com.e2e.pulsenet.common.model.types.CellRoamingState;
import com.e2e.pulsenet.common.model.types.CellRrcState;
import com.e2e.pulsenet.common.model.types.CellServiceState;
import com.e2e.pulsenet.common.model.types.CellSimState;
import com.e2e.pulsenet.common.model.types.FecType;
import com.e2e.pulsenet.common.model.types.LnAlarm;
import com.e2e.pulsenet.common.model.types.LnDeviceMode;
import com.e2e.pulsenet.common.model.types.LnInitStatus;
import com.e2e.pulsenet.common.model.types.LnLinkStatus;
import com.e2e.pulsenet.common.model.types.LwDeviceMode;
import com.e2e.pulsenet.common.model.types.LwInitStatus;
import com.e2e.pulsenet.common.model.types.LwLinkStatus;
import com.e2e.pulsenet.common.model.types.LwModulationModeType;
import com.e2e.pulsenet.common.model.types.MdsInterfaceType;
import com.e2e.pulsenet.common.model.types.ModulationModeType;
import com.e2e.pulsenet.common.model.types.ModulationType;
import com.e2e.pulsenet.common.model.types.MprPlatformType;
import com.e2e.pulsenet.common.model.types.MprSlotType;
import com.e2e.pulsenet.common.model.types.NxAlarm;
import com.e2e.pulsenet.common.model.types.NxDeviceMode;
import com.e2e.pulsenet.common.model.types.NxInitStatus;
import com.e2e.pulsenet.common.model.types.NxLinkStatus;
import com.e2e.pulsenet.common.model.types.NxModemType;
import com.e2e.pulsenet.common.model.types.WifiOperationMode;
import com.e2e.pulsenet.service.snmp.networkinterface.NetworkInterfaceHandleType;
import com.e2e.stingray.core.data.model.data.EnumData;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.device.DeviceData;
import com.e2e.stingray.core.data.model.device.DeviceObject;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterfaceType;
import com.e2e.stingray.core.data.model.query.DevicePredicate;
import com.e2e.stingray.core.data.model.query.PredicateBuilder;
import com.e2e.stingray.core.service.ServiceLocator;
import com.e2e.stingray.snmp.SnmpVariable;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfacePropertyHandler;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.snmp4j.smi.OctetString;

/**
 * Base of every nested handler below; it declares no fields, and its static helpers carry the
 * shared remote lookup, OID building, alarm decoding and context flag reads.
 */
public abstract class OrbitInterfacePropertyHandler extends NetworkInterfacePropertyHandler {

   /**
    * Config property handler
    */
   static class OrbitConfigPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Runs the generic handle types before classifying the interface, so IF_INDEX, which the
       * kind-specific handlers read back, is written here.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         getInterfaceProperties(snmpContext, ni);
         String ifDescr = getIfDescription(snmpContext);
         getInterfaceType(ifDescr, ni);
      }

      private void getInterfaceProperties(SnmpContext snmpContext, NetworkInterface ni) {
         // Each handle type gets null as its second argument and writes into ni; config polls take
         // index, IANA type, MTU, speed and admin status, while oper status and rates belong to
         // the perf handler.
         NetworkInterfaceHandleType.IF_INDEX.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.IANA_TYPE.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.MTU.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.SPEED.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.ADMIN_STATUS.handle(snmpContext, null, ni);
      }
   }

   /**
    * Classifies by description text, first match wins: an ethernet name prefix in any letter case,
    * a cell name prefix in exact case, or the exact wifi name each set IF_TYPE. Nx, Ln and Lw
    * names or patterns only set MDS_IF_TYPE and leave IF_TYPE as OTHER, and a null description
    * also yields OTHER.
    */
   private static void getInterfaceType(String ifDescr, NetworkInterface ni) {
      NetworkInterfaceType ifType = NetworkInterfaceType.OTHER;
      if (ifDescr != null) {
         if (ifDescr.toLowerCase().startsWith(OrbitInterfaceHandler.ETHERNET_IF_NAME.toLowerCase())) {
            ifType = NetworkInterfaceType.ETHERNET;
         } else if (ifDescr.startsWith(OrbitInterfaceHandler.CELL_IF_NAME)) {
            ifType = NetworkInterfaceType.CELLULAR;
         } else if (OrbitInterfaceHandler.WIFI_IF_NAME.equals(ifDescr)) {
            ifType = NetworkInterfaceType.WIRELESS;
         } else if (OrbitInterfaceHandler.NX_IF_NAME.equals(ifDescr) || OrbitInterfaceHandler.MPRU_NX_IF_NAME.equals(ifDescr) || Pattern.compile(OrbitInterfaceHandler.MPRU_NX_IF).matcher(ifDescr).matches()) {
            ni.setData(MdsData.MDS_IF_TYPE, MdsInterfaceType.NX);
         } else if (OrbitInterfaceHandler.LN_IF_NAME.equals(ifDescr) || OrbitInterfaceHandler.MPRL_LN_IF_NAME.equals(ifDescr) || Pattern.compile(OrbitInterfaceHandler.MPRL_LN_IF).matcher(ifDescr).matches()) {
            ni.setData(MdsData.MDS_IF_TYPE, MdsInterfaceType.LN);
         } else if (OrbitInterfaceHandler.LW_IF_NAME.equals(ifDescr) || OrbitInterfaceHandler.MPRL_LW_IF_NAME.equals(ifDescr) || Pattern.compile(OrbitInterfaceHandler.MPRL_LW_IF).matcher(ifDescr).matches()) {
            ni.setData(MdsData.MDS_IF_TYPE, MdsInterfaceType.LW);
         }
      }
      // Written after every branch, including the Nx, Ln and Lw ones, so IF_TYPE always gets this
      // call's result.
      ni.setData(CoreDeviceData.IF_TYPE, ifType);
   }

   /**
    * Cell Config property handler
    */
   static class OrbitCellConfigPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Reads identity and version fields of the cellular interface, each OID suffixed with the
       * index, so IF_INDEX 5 reads mIfCellImsi.5; the modem type is mapped to CellModemType rather
       * than kept as text.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         // Assigning to int unboxes IF_INDEX, so it must already be set on ni; the same holds for
         // every handler below that does this.
         int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
         ni.setData(CoreDeviceData.IMSI, snmp.findVarAsString("MDS-IF-CELL-MIB::mIfCellImsi." + ifIndex));
         ni.setData(CoreDeviceData.IMEI, snmp.findVarAsString("MDS-IF-CELL-MIB::mIfCellImei." + ifIndex));
         ni.setData(CoreDeviceData.SIM_CARD_ID, snmp.findVarAsString("MDS-IF-CELL-MIB::mIfCellIccid." + ifIndex));
         ni.setData(CoreDeviceData.MOBILE_DIRECTORY_NUMBER, snmp.findVarAsString("MDS-IF-CELL-MIB::mIfCellMdn." + ifIndex));
         ni.setData(MdsData.ACCESS_POINT_NAME, snmp.findVarAsString("MDS-IF-CELL-MIB::mIfCellApn." + ifIndex));
         ni.setData(CoreDeviceData.APP_SOFTWARE_VERSION, snmp.findVarAsString("MDS-IF-CELL-MIB::mIfCellAppSwVersion." + ifIndex));
         ni.setData(CoreDeviceData.MODEM_SOFTWARE_VERSION, snmp.findVarAsString("MDS-IF-CELL-MIB::mIfCellModemSwVersion." + ifIndex));
         ni.setData(MdsData.CELL_MODEM_TYPE, snmp.findEnumVar(CellModemType.class, "MDS-IF-CELL-MIB::mIfCellModemType." + ifIndex));
         ni.setData(MdsData.CELL_MODEM_PKG_VERSION, snmp.findVarAsString("MDS-IF-CELL-MIB::mIfCellModemPackageVersion." + ifIndex));
      }
   }

   /**
    * WiFi Config property handler
    */
   static class OrbitWifiConfigPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Reads serial, mode, transmit power and channel for the wifi index; the wifi perf handler
       * refreshes TX_POWER on its own, while mode and channel are only written here.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
         ni.setData(CoreDeviceData.SERIAL_NUMBER, snmp.findVarAsString("MDS-IF-IEEE80211-MIB::mIfDot11SerialNumber." + ifIndex));
         ni.setData(MdsData.WIFI_OPERATION_MODE, snmp.findEnumVar(WifiOperationMode.class, "MDS-IF-IEEE80211-MIB::mIfDot11Mode." + ifIndex));
         ni.setData(CoreDeviceData.TX_POWER, snmp.findVarAsDouble("MDS-IF-IEEE80211-MIB::mIfDot11TxPower." + ifIndex));
         ni.setData(MdsData.CHANNEL, snmp.findVarAsInt("MDS-IF-IEEE80211-MIB::mIfDot11Channel." + ifIndex));
      }
   }

   /**
    * Wi-Fi Station Config Property Handler
    */
   static class OrbitWifiStationConfigPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Writes SSID and BSSID not onto ni but into its WIFI_STATION child, created on first use,
       * which the station perf handler later fills with counters.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
         DeviceObject wifiStation = getDataObjectAsProperty(ni, MdsData.WIFI_STATION);
         wifiStation.setData(CoreDeviceData.SSID, snmp.findVarAsString("MDS-IF-IEEE80211-MIB::mIfDot11StationSsid." + ifIndex));
         // BSSID is read as hex text, while the SSID above is read as plain text.
         wifiStation.setData(CoreDeviceData.BSSID, snmp.findVarAsHexString("MDS-IF-IEEE80211-MIB::mIfDot11StationBssid." + ifIndex));
      }
   }

   /**
    * Wi-Fi Access Point Config Property Handler
    */
   static class OrbitWifiAccessPointConfigPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Rebuilds the whole access point list on each call, replacing WIFI_ACCESS_POINTS with
       * SSID-only objects; the perf variant does the same and then attaches clients.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         List<DeviceObject> accessPoints = getWifiAccessPoints(snmp, ni);
         ni.setData(CoreDeviceData.WIFI_ACCESS_POINTS, accessPoints);
      }
   }

   /**
    * Walks the SSID column under this interface's index and turns each value into a DeviceObject
    * whose ID and SSID are both the SSID text. The perf handler encodes that ID back into OID
    * index parts, so the ID must stay the raw SSID. An empty walk gives an empty list.
    */
   private static List<DeviceObject> getWifiAccessPoints(SnmpFunctor snmp, NetworkInterface ni) {
      List<SnmpVariable> accessPoints = snmp.findVars("MDS-IF-IEEE80211-MIB::mIfDot11ApSsid." + ni.getDataAsInteger(CoreDeviceData.IF_INDEX));
      return accessPoints.stream()
            .map(ap -> {
               String ssid = ap.toString();
               DeviceObject wifiAp = new DeviceObject(ssid);
               wifiAp.setData(CoreDeviceData.SSID, ssid);
               return wifiAp;
            })
            .collect(Collectors.toList());
   }

   /**
    * Nx Config Property Handler
    */
   static class OrbitNxConfigPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Reads modem type, serial, firmware, hardware ID and device mode of the Nx interface, each
       * OID suffixed with its index.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
         ni.setData(MdsData.NX_MODEM_TYPE, snmp.findEnumVar(NxModemType.class, "MDS-IF-NX-MIB::mIfNxCurrentModem." + ifIndex));
         ni.setData(CoreDeviceData.SERIAL_NUMBER, snmp.findVarAsString("MDS-IF-NX-MIB::mIfNxSerialNumber." + ifIndex));
         ni.setData(CoreDeviceData.FIRMWARE_VERSION,  snmp.findVarAsString( "MDS-IF-NX-MIB::mIfNxFirmwareRevision." + ifIndex));
         ni.setData(CoreDeviceData.HARDWARE_ID, snmp.findVarAsString("MDS-IF-NX-MIB::mIfNxHardwareId." + ifIndex));
         ni.setData(MdsData.NX_DEVICE_MODE, snmp.findEnumVar(NxDeviceMode.class, "MDS-IF-NX-MIB::mIfNxCurrentDeviceMode." + ifIndex));
      }
   }

   /**
    * Nx Access Point Config Property Handler
    */
   static class OrbitNxAccessPointConfigPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Skipped entirely on a DUAL_2 platform. Otherwise it walks the connected-remote table,
       * attaches each found remote's gateway MAC and records it in apRemotes and connRemotes, then
       * walks the endpoint table and adds only remotes whose ROLE is AccessPoint to tailEndLinks.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         if (isRedundant(snmp)) {
            return;
         }

         //Access point
         Map<String, String> remotes = getConnRemotes(snmp, ni,
               "MDS-IF-NX-MIB::mIfNxStatusConnRemAddress",
               "MDS-IF-NX-MIB::mIfNxStatusConnRemIpAddress");
         // Entries come in HashMap order, not table order, so which of two remotes is handled
         // first is not fixed; an IP already in connRemotes, from this or another handler sharing
         // the context, is skipped.
         remotes.forEach((ip, oid) -> {
            if (((Set) snmpContext.get("connRemotes")).contains(ip)) {
               return;
            }
            // Passing null as the description skips the interface match, so the copy carries only
            // its ID and ROLE.
            Device remote = findRemote(ip, null);
            if (remote == null) {
               return;
            }

            // The OID suffix already starts with a dot, then ifIndex and six MAC bytes, which is
            // why no dot is added after the column name.
            remote.setData(MdsData.GATEWAY_MAC_ADDRESS, snmp.findVarAsHexString("MDS-IF-NX-MIB::mIfNxStatusConnRemStatsGateway" + oid));

            ((List) snmpContext.get("apRemotes")).add(remote);
            ((Set) snmpContext.get("connRemotes")).add(ip);
         });

         //Tail End link
         Map<String, String> tailEndLinks = getConnRemotes(snmp, ni,
               "MDS-IF-NX-MIB::mIfNxStatusEndpointAddress",
               "MDS-IF-NX-MIB::mIfNxStatusEndpointIpAddress");
         // Runs after the remote loop, so an IP just recorded there is skipped here; tail-end IPs
         // are checked against connRemotes but never added to it.
         tailEndLinks.forEach((ip, oid) -> {
            if (((Set) snmpContext.get("connRemotes")).contains(ip)) {
               return;
            }
            Device tailEndLink = findRemote(ip, null);
            // Only a device whose stored ROLE text equals AccessPoint is kept; a missing ROLE
            // fails the equals and the entry is skipped.
            if (tailEndLink == null || !"AccessPoint".equals(tailEndLink.getDataAsString(CoreDeviceData.ROLE))) {
               return;
            }

            tailEndLink.setData(MdsData.REMOTE_MAC_ADDRESS, snmp.findVarAsHexString("MDS-IF-NX-MIB::mIfNxStatusEndpointRemAddress" + oid));
            ((List) snmpContext.get("tailEndLinks")).add(tailEndLink);
         });

      }
   }

   /**
    * Ln Config Property Handler
    */
   static class OrbitLnConfigPropertyHandler extends OrbitInterfacePropertyHandler {
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
         ni.setData(MdsData.LN_DEVICE_MODE, snmp.findEnumVar(LnDeviceMode.class, "MDS-IF-LN-MIB::mIfLnCurrentDeviceMode." + ifIndex));
         ni.setData(CoreDeviceData.SERIAL_NUMBER, snmp.findVarAsString("MDS-IF-LN-MIB::mIfLnSerialNumber." + ifIndex));
         ni.setData(CoreDeviceData.FIRMWARE_VERSION,  snmp.findVarAsString( "MDS-IF-LN-MIB::mIfLnFirmwareRevision." + ifIndex));
         ni.setData(CoreDeviceData.HARDWARE_ID, snmp.findVarAsString("MDS-IF-LN-MIB::mIfLnHardwareId." + ifIndex));

         // Frequencies are scaled by one million before storing, so a reading of 450.5 becomes
         // 450500000.0; a missing reading leaves TX_FREQ untouched rather than writing null, and
         // RX_FREQ below follows the same rule.
         Double txFreq = snmp.findVarAsDouble("MDS-IF-LN-MIB::mIfLnActiveTxFrequency." + ifIndex);
         if (null != txFreq) {
            ni.setData(CoreDeviceData.TX_FREQ, txFreq * 1000000);
         }
         Double rxFreq = snmp.findVarAsDouble("MDS-IF-LN-MIB::mIfLnActiveRxFrequency." + ifIndex);
         if (null != rxFreq) {
            ni.setData(CoreDeviceData.RX_FREQ, rxFreq * 1000000);
         }
         ni.setData(MdsData.ACTIVE_CHANNEL, snmp.findVarAsString("MDS-IF-LN-MIB::mIfLnActiveChannel." + ifIndex));
         // ACTIVE_CHANNEL is kept as text, while the FEC reading is mapped to FecType.
         ni.setData(MdsData.ACTIVE_FEC, snmp.findEnumVar(FecType.class, "MDS-IF-LN-MIB::mIfLnActiveFec." + ifIndex));
      }
   }

   /**
    * Ln Access Point Config Property Handler
    */
   static class OrbitLnAccessPointConfigPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Same flow as the Nx access point config handler, over the Ln remote and endpoint tables
       * with the same AccessPoint role check.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         if (isRedundant(snmp)) {
            return;
         }
         //Access point
         Map<String, String> remotes = getConnRemotes(snmp, ni,
               "MDS-IF-LN-MIB::mIfLnStatusConnRemAddress",
               "MDS-IF-LN-MIB::mIfLnStatusConnRemIpAddress");
         remotes.forEach((ip, oid) -> {
            if (((Set) snmpContext.get("connRemotes")).contains(ip)) {
               return;
            }
            Device remote = findRemote(ip, null);
            if (remote == null) {
               return;
            }

            remote.setData(MdsData.GATEWAY_MAC_ADDRESS, snmp.findVarAsHexString("MDS-IF-LN-MIB::mIfLnStatusConnRemStatsGateway" + oid));

            ((List) snmpContext.get("apRemotes")).add(remote);
            ((Set) snmpContext.get("connRemotes")).add(ip);
         });

         //Tail End link
         Map<String, String> tailEndLinks = getConnRemotes(snmp, ni, "MDS-IF-LN-MIB::mIfLnStatusEndpointAddress",
               "MDS-IF-LN-MIB::mIfLnStatusEndpointIpAddress");
         tailEndLinks.forEach((ip, oid) -> {
            if (((Set) snmpContext.get("connRemotes")).contains(ip)) {
               return;
            }
            Device tailEndLink = findRemote(ip, null);
            if (tailEndLink == null || !"AccessPoint".equals(tailEndLink.getDataAsString(CoreDeviceData.ROLE))) {
               return;
            }

            tailEndLink.setData(MdsData.REMOTE_MAC_ADDRESS, snmp.findVarAsHexString("MDS-IF-LN-MIB::mIfLnStatusEndpointRemAddress" + oid));
            ((List) snmpContext.get("tailEndLinks")).add(tailEndLink);
         });
      }
   }

   /**
    * Lw Config Property Handler
    */
   static class OrbitLwConfigPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Reads device mode, serial, firmware and hardware ID only; unlike the Ln handler it reads
       * no frequencies, channel or FEC.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
         ni.setData(MdsData.LW_DEVICE_MODE, snmp.findEnumVar(LwDeviceMode.class, "MDS-IF-LW-MIB::mIfLwCurrentDeviceMode." + ifIndex));
         ni.setData(CoreDeviceData.SERIAL_NUMBER, snmp.findVarAsString("MDS-IF-LW-MIB::mIfLwSerialNumber." + ifIndex));
         ni.setData(CoreDeviceData.FIRMWARE_VERSION,  snmp.findVarAsString( "MDS-IF-LW-MIB::mIfLwFirmwareRevision." + ifIndex));
         ni.setData(CoreDeviceData.HARDWARE_ID, snmp.findVarAsString("MDS-IF-LW-MIB::mIfLwHardwareId." + ifIndex));
      }
   }

   /**
    * Lw Access Point Config Property Handler
    */
   static class OrbitLwAccessPointConfigPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Same flow as the Nx and Ln access point config handlers, over the Lw remote and endpoint
       * tables.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         if (isRedundant(snmp)) {
            return;
         }
         // Access point
         Map<String, String> remotes = getConnRemotes(snmp, ni, "MDS-IF-LW-MIB::mIfLwStatusConnRemAddress",
               "MDS-IF-LW-MIB::mIfLwStatusConnRemIpAddress");
         remotes.forEach((ip, oid) -> {
            if (((Set) snmpContext.get("connRemotes")).contains(ip)) {
               return;
            }
            Device remote = findRemote(ip, null);
            if (remote == null) {
               return;
            }

            remote.setData(MdsData.GATEWAY_MAC_ADDRESS, snmp.findVarAsHexString("MDS-IF-LW-MIB::mIfLwStatusConnRemStatsGateway" + oid));

            ((List) snmpContext.get("apRemotes")).add(remote);
            ((Set) snmpContext.get("connRemotes")).add(ip);
         });

         // Tail End link
         Map<String, String> tailEndLinks = getConnRemotes(snmp, ni, "MDS-IF-LW-MIB::mIfLwStatusEndpointAddress",
               "MDS-IF-LW-MIB::mIfLwStatusEndpointIpAddress");
         tailEndLinks.forEach((ip, oid) -> {
            if (((Set) snmpContext.get("connRemotes")).contains(ip)) {
               return;
            }

            Device tailEndLink = findRemote(ip, null);
            if (tailEndLink == null || !"AccessPoint".equals(tailEndLink.getDataAsString(CoreDeviceData.ROLE))) {
               return;
            }

            tailEndLink.setData(MdsData.REMOTE_MAC_ADDRESS, snmp.findVarAsHexString("MDS-IF-LW-MIB::mIfLwStatusEndpointRemAddress" + oid));
            ((List) snmpContext.get("tailEndLinks")).add(tailEndLink);
         });
      }
   }

   /**
    * Perf Property Handler
    */
   static class OrbitPerfPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Same order as the config base handler, handle types first and then classification, so
       * IF_TYPE and MDS_IF_TYPE are rewritten on every perf poll too.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         getInterfaceProperties(snmpContext, ni);
         String ifDescr = getIfDescription(snmpContext);
         getInterfaceType(ifDescr, ni);
      }

      private void getInterfaceProperties(SnmpContext snmpContext, NetworkInterface ni) {
         // IF_INDEX comes first; the remaining handle types cover speed, status, availability and
         // the per-counter rates, but not MTU or IANA type, which only the config handler writes.
         NetworkInterfaceHandleType.IF_INDEX.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.SPEED.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.ADMIN_STATUS.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.OPER_STATUS.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.AVAILABILITY.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.IN_OCTETS_RATE.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.OUT_OCTETS_RATE.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.IN_UCAST_PKTS_RATE.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.OUT_UCAST_PKTS_RATE.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.IN_NUCAST_PKTS_RATE.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.OUT_NUCAST_PKTS_RATE.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.IN_ERRORS_RATE.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.OUT_ERRORS_RATE.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.IN_DISCARDS_RATE.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.OUT_DISCARDS_RATE.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.IN_UNKNOWN_PROTOS_RATE.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.IN_ERROR_TOTAL_RATE.handle(snmpContext, null, ni);
         NetworkInterfaceHandleType.OUT_ERROR_TOTAL_RATE.handle(snmpContext, null, ni);
      }
   }

   /**
    * Cellular interface perf property handler
    */
   static class OrbitCellPerfPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Reads radio states, signal values and cell identifiers for the cellular index, then turns
       * the summed in and out octet counters into TOTAL_BYTES through getDiff.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
         ni.setData(MdsData.CELL_SIM_STATE, snmp.findEnumVar(CellSimState.class, "MDS-IF-CELL-MIB::mIfCellSimState." + ifIndex));
         ni.setData(MdsData.CELL_MODEM_STATE, snmp.findEnumVar(CellModemState.class, "MDS-IF-CELL-MIB::mIfCellModemState." + ifIndex));
         ni.setData(MdsData.CELL_ROAMING_STATE, snmp.findEnumVar(CellRoamingState.class, "MDS-IF-CELL-MIB::mIfCellRoamingState." + ifIndex));
         ni.setData(MdsData.CELL_SERVICE_STATE, snmp.findEnumVar(CellServiceState.class, "MDS-IF-CELL-MIB::mIfCellServiceState." + ifIndex));
         // RSSI and SNR are read with a test that is false only for zero; RSRP and RSRQ are read
         // with no such test.
         ni.setData(CoreDeviceData.RSSI, snmp.findVarAsDouble("MDS-IF-CELL-MIB::mIfCellRssi." + ifIndex, d -> d != 0));
         ni.setData(CoreDeviceData.RSRP, snmp.findVarAsDouble("MDS-IF-CELL-MIB::mIfCellRsrp." + ifIndex));
         ni.setData(CoreDeviceData.RSRQ, snmp.findVarAsDouble("MDS-IF-CELL-MIB::mIfCellRsrq." + ifIndex));
         ni.setData(CoreDeviceData.SNR, snmp.findVarAsDouble("MDS-IF-CELL-MIB::mIfCellSnr." + ifIndex, d -> d != 0));
         ni.setData(MdsData.TRACKING_AREA_CODE, snmp.findVarAsInt("MDS-IF-CELL-MIB::mIfCellTac." + ifIndex));
         ni.setData(MdsData.GLOBAL_CELL_ID, snmp.findVarAsInt("MDS-IF-CELL-MIB::mIfCellGlobalCellId." + ifIndex));
         ni.setData(MdsData.PHYSICAL_CELL_ID, snmp.findVarAsInt("MDS-IF-CELL-MIB::mIfCellPhysicalCellId." + ifIndex));
         ni.setData(MdsData.CELL_BAND, snmp.findVarAsInt("MDS-IF-CELL-MIB::mIfCellBand." + ifIndex));
         ni.setData(MdsData.CELL_BANDWIDTH, snmp.findEnumVar(CellBandwidth.class, "MDS-IF-CELL-MIB::mIfCellBandwidth." + ifIndex));
         ni.setData(MdsData.CELL_TX_CHANNEL, snmp.findVarAsInt("MDS-IF-CELL-MIB::mIfCellTxChan." + ifIndex));
         ni.setData(MdsData.CELL_RX_CHANNEL, snmp.findVarAsInt("MDS-IF-CELL-MIB::mIfCellRxChan." + ifIndex));
         ni.setData(MdsData.CELL_EMM_STATE, snmp.findEnumVar(CellEmmState.class, "MDS-IF-CELL-MIB::mIfCellEmmState." + ifIndex));
         ni.setData(MdsData.CELL_RRC_STATE, snmp.findEnumVar(CellRrcState.class, "MDS-IF-CELL-MIB::mIfCellRrcState." + ifIndex));

         // These are the standard interface counters read by plain column name, not cell-table
         // columns.
         Double inOctets = snmp.findVarAsDouble("ifInOctets." + ifIndex);
         Double outOctets = snmp.findVarAsDouble("ifOutOctets." + ifIndex);
         // A missing count falls back to the other one. For example, in 1000 and out 500 give
         // 1500; in null and out 500 give 500; in 1000 and out null give 1000.
         Double totalOctets = inOctets == null ? outOctets : (outOctets == null ? inOctets : Double.valueOf(inOctets + outOctets));
         // The summed count, or null when both counters are missing, goes to getDiff along with
         // the context's deviceMacAddress value and the TOTAL_BYTES key.
         Double totalBytes = DeviceCollectionUtils.getDiff(snmpContext.getAsString("deviceMacAddress"), CoreDeviceData.TOTAL_BYTES, totalOctets);
         ni.setData(CoreDeviceData.TOTAL_BYTES, totalBytes);
      }
   }

   /**
    * Wi-Fi Perf Property Handler
    */
   static class OrbitWifiPerfPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Only transmit power is refreshed on wifi perf polls; serial, mode and channel stay as the
       * config handler set them.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         ni.setData(CoreDeviceData.TX_POWER, snmp.findVarAsDouble("MDS-IF-IEEE80211-MIB::mIfDot11TxPower." + ni.getDataAsInteger(CoreDeviceData.IF_INDEX)));
      }
   }

   /**
    * Wi-Fi Station Perf Property Handler
    */
   static class OrbitWifiStationPerfPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Fills the same WIFI_STATION child the station config handler uses, creating it here if it
       * is not on ni yet.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
         DeviceObject wifiStation = getDataObjectAsProperty(ni, MdsData.WIFI_STATION);
         wifiStation.setData(CoreDeviceData.RSSI, snmp.findVarAsDouble("MDS-IF-IEEE80211-MIB::mIfDot11StationRssi." + ifIndex, d -> d != 0));
         // AUTHENTICATED keeps the enum, while WIFI_AUTHORIZED becomes a Boolean: TRUE maps to
         // true, any other constant to false, and an absent reading leaves it unset.
         wifiStation.setData(MdsData.AUTHENTICATED, snmp.findEnumVar(BooleanEnum.class, "MDS-IF-IEEE80211-MIB::mIfDot11StationAuthenticated." + ifIndex));
         BooleanEnum authorized = snmp.findEnumVar(BooleanEnum.class, "MDS-IF-IEEE80211-MIB::mIfDot11StationAuthorized." + ifIndex);
         if (authorized != null) {
            wifiStation.setData(MdsData.WIFI_AUTHORIZED, authorized == BooleanEnum.TRUE);
         }

         // The interface MAC is passed to every counter call below along with each column OID;
         // only TX_BIT_RATE goes through getRate, the rest through getDiff.
         String macAddress = ni.getDataAsString(CoreDeviceData.MAC_ADDRESS);
         wifiStation.setData(CoreDeviceData.INACTIVE, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11StationInactive." + ifIndex));
         wifiStation.setData(CoreDeviceData.RX_BYTES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11StationRxbytes." + ifIndex));
         wifiStation.setData(CoreDeviceData.RX_PACKETS, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11StationRxpackets." + ifIndex));
         wifiStation.setData(CoreDeviceData.TX_BIT_RATE, DeviceCollectionUtils.getRate(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11StationTxbitrate." + ifIndex));
         wifiStation.setData(CoreDeviceData.TX_BYTES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11StationTxbytes." + ifIndex));
         wifiStation.setData(CoreDeviceData.TX_PACKETS, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11StationTxpackets." + ifIndex));
         wifiStation.setData(CoreDeviceData.TX_FAILURES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11StationTxfailed." + ifIndex));
         wifiStation.setData(CoreDeviceData.TX_RETRIES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11StationTxretries." + ifIndex));
      }
   }

   /**
    * Wi-Fi Access Point Perf Property Handler
    */
   static class OrbitWifiAccessPointPerfPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Rebuilds the SSID list, then for each SSID walks its client MAC column, builds one object
       * per client with its counters, and stores the clients and their count on that access point.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         List<DeviceObject> wifiAccessPoints = getWifiAccessPoints(snmp, ni);
         ni.setData(CoreDeviceData.WIFI_ACCESS_POINTS, wifiAccessPoints);

         int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
         for (DeviceObject accessPoint : wifiAccessPoints) {
            String apSsid = accessPoint.getId();
            // The access point ID is the raw SSID text, which is encoded into the OID index here.
            String apOid = buildApOid(ifIndex, apSsid);
            List<SnmpVariable> clients = snmp.findVars("MDS-IF-IEEE80211-MIB::mIfDot11ApClientMac." + apOid);

            List<DeviceObject> wifiClients = new ArrayList<>();
            for (SnmpVariable clientVar : clients) {
               // The MAC text read here becomes the client ID and, re-encoded, part of the
               // per-client OID.
               String macAddress = getMacAddress(clientVar);

               DeviceObject client = new DeviceObject(macAddress);
               client.setData(CoreDeviceData.MAC_ADDRESS, macAddress);
               client.setData(MdsData.WIFI_AP_SSID, apSsid);

               getWifiClientProperties(snmp, client, macAddress, buildClientOid(apOid, macAddress));

               wifiClients.add(client);
            }

            accessPoint.setData(CoreDeviceData.WIFI_CLIENTS, wifiClients);
            // The count is the number of walked client entries, which equals the size of
            // wifiClients since each entry yields one client.
            accessPoint.setData(MdsData.NUM_WIFI_CLIENTS, clients.size());
         }
      }

      /**
       * A six-byte value is rendered as hex; any other length is returned as the variable's plain
       * text. The value must be an OctetString or the cast throws ClassCastException.
       */
      private String getMacAddress(SnmpVariable variable) {
         if (((OctetString) variable.getVariable()).length() == 6) {
            return variable.toHexString();
         } else {
            return variable.toString();
         }
      }

      /**
       * Builds a string-indexed OID part: index, byte count, then each byte in decimal. For index
       * 2 and SSID ab this gives 2.2.97.98.
       */
      private String buildApOid(int ifIndex, String apSsid) {
         OctetString ssid = new OctetString(apSsid);
         return ifIndex + "." + ssid.length() + "." + ssid.toString('.', 10);
      }

      private String buildClientOid(String apOid, String macAddress) {
         OctetString mac = new OctetString(macAddress);
         return apOid + "." + mac.length() + "." + mac.toString('.', 10);
      }

      /**
       * Fills one client from columns indexed by the full client OID; the authorization rule
       * matches the station perf handler, and the client's own MAC, not the interface MAC, is
       * passed to getDiff and getRate.
       */
      private void getWifiClientProperties(SnmpFunctor snmp, DeviceObject client, String macAddress, String clientOid) {
         client.setData(CoreDeviceData.RSSI, snmp.findVarAsDouble("MDS-IF-IEEE80211-MIB::mIfDot11ApClientRssi." + clientOid, d -> d != 0));
         client.setData(MdsData.AUTHENTICATED, snmp.findEnumVar(BooleanEnum.class, "MDS-IF-IEEE80211-MIB::mIfDot11ApClientAuthenticated." + clientOid));
         BooleanEnum authorized = snmp.findEnumVar(BooleanEnum.class, "MDS-IF-IEEE80211-MIB::mIfDot11ApClientAuthorized." + clientOid);
         if (authorized != null) {
            client.setData(MdsData.WIFI_AUTHORIZED, authorized == BooleanEnum.TRUE);
         }
         client.setData(CoreDeviceData.INACTIVE, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11ApClientInactive." + clientOid));
         client.setData(CoreDeviceData.RX_BYTES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11ApClientRxbytes." + clientOid));
         client.setData(CoreDeviceData.RX_PACKETS, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11ApClientRxpackets." + clientOid));
         client.setData(CoreDeviceData.TX_BIT_RATE, DeviceCollectionUtils.getRate(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11ApClientTxbitrate." + clientOid));
         client.setData(CoreDeviceData.TX_BYTES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11ApClientTxbytes." + clientOid));
         client.setData(CoreDeviceData.TX_PACKETS, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11ApClientTxpackets." + clientOid));
         client.setData(CoreDeviceData.TX_FAILURES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11ApClientTxfailed." + clientOid));
         client.setData(CoreDeviceData.TX_RETRIES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-IEEE80211-MIB::mIfDot11ApClientTxretries." + clientOid));
      }
   }

   /**
    * Nx Perf Property Handler
    */
   static class OrbitNxPerfPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Link status and temperature are read locally only on an access point or when remotes are
       * not polled from it; otherwise the Nx access point perf handler writes these keys onto
       * remote interfaces from the AP's table. Init status and alarms are read in every case.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
         boolean isAp = isAp(snmpContext);
         boolean pollApRemotes = pollApRemotes(snmpContext);
         if (isAp || !pollApRemotes) {
            ni.setData(MdsData.NX_LINK_STATUS, snmp.findEnumVar(NxLinkStatus.class, "MDS-IF-NX-MIB::mIfNxLinkStatus." + ifIndex));
            ni.setData(CoreDeviceData.TEMPERATURE, snmp.findVarAsDouble("MDS-IF-NX-MIB::mIfNxTemperature." + ifIndex));
         }
         ni.setData(MdsData.NX_INIT_STATUS, snmp.findEnumVar(NxInitStatus.class, "MDS-IF-NX-MIB::mIfNxInitStatus." + ifIndex));
         // Alarms come from a bit string decoded against the NxAlarm constants; see getAlarms.
         ni.setData(MdsData.NX_ALARMS, getAlarms(snmp, "MDS-IF-NX-MIB::mIfNxAlarms." + ifIndex, NxAlarm.class));
      }
   }

   /**
    * Nx Access Point Perf Property Handler
    */
   static class OrbitNxAccessPointPerfPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Does nothing when the active slot reads NONE or when pollApRemotes is off. Each found
       * remote is copied with only its interface whose description equals the Nx name, and
       * per-remote link values go onto that copy.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         if (!isActive(snmp)) {
            return;
         }
         boolean pollApRemotes = pollApRemotes(snmpContext);
         if (pollApRemotes) {
            Map<String, String> remotes = getConnRemotes(snmp, ni,
                  "MDS-IF-NX-MIB::mIfNxStatusConnRemAddress",
                  "MDS-IF-NX-MIB::mIfNxStatusConnRemIpAddress");
            remotes.forEach((ip, oid) -> {
               if (((Set) snmpContext.get("connRemotes")).contains(ip)) {
                  return;
               }
               // Unlike the config handlers, a description is passed here, so a remote with no
               // matching interface comes back null and is skipped.
               Device remote = findRemote(ip, OrbitInterfaceHandler.NX_IF_NAME);
               if (remote == null) {
                  return;
               }

               // findRemote puts exactly one interface on the copy when a description is given, so
               // index 0 is the matched one.
               NetworkInterface remoteInterface = (NetworkInterface) remote.getDataAsList(CoreDeviceData.NETWORK_INTERFACES).get(0);
               remoteInterface.setData(MdsData.NX_LINK_STATUS, snmp.findEnumVar(NxLinkStatus.class, "MDS-IF-NX-MIB::mIfNxStatusConnRemLinkStatus" + oid));
               remoteInterface.setData(CoreDeviceData.RSSI, snmp.findVarAsDouble("MDS-IF-NX-MIB::mIfNxStatusConnRemAvgRssi" + oid));
               remoteInterface.setData(CoreDeviceData.LQI, snmp.findVarAsDouble("MDS-IF-NX-MIB::mIfNxStatusConnRemAvgLqi" + oid));
               // ALARM_STATE is true only when the reading equals 1; a missing reading or any
               // other value gives false.
               remoteInterface.setData(MdsData.ALARM_STATE, Objects.equals(snmp.findVarAsInt("MDS-IF-NX-MIB::mIfNxStatusConnRemStatsAlarmed" + oid), 1));
               remoteInterface.setData(CoreDeviceData.TEMPERATURE, snmp.findVarAsDouble("MDS-IF-NX-MIB::mIfNxStatusConnRemStatsTemp" + oid));

               ((List) snmpContext.get("apRemotes")).add(remote);
               ((Set) snmpContext.get("connRemotes")).add(ip);
            });
         }
      }
   }

   /**
    * Nx Remote Perf Property Handler
    */
   static class OrbitNxRemotePerfPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * RSSI and LQI are read from the remote's own AP-info columns only when the AP is not polled
       * for them; connected time is read in every case.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
         boolean pollApRemotes = pollApRemotes(snmpContext);
         if (!pollApRemotes) {
            ni.setData(CoreDeviceData.RSSI, snmp.findVarAsDouble("MDS-IF-NX-MIB::mIfNxApInfoAvgRssi." + ifIndex,d -> d != 0));
            ni.setData(CoreDeviceData.LQI, snmp.findVarAsDouble("MDS-IF-NX-MIB::mIfNxApInfoAvgLqi." + ifIndex));
         }
         ni.setData(MdsData.AP_CONNECTED_TIME, snmp.findVarAsDouble("MDS-IF-NX-MIB::mIfNxApInfoConnectedTime." + ifIndex));
      }
   }

   /**
    * Ln Perf Property Handler
    */
   static class OrbitLnPerfPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Same split as the Nx perf handler: link status, temperature, modem counters and
       * last-received values only on an AP or without AP polling, while init status, alarms,
       * active modulation and last rate are read in every case.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
         boolean isAp = isAp(snmpContext);
         boolean pollApRemotes = pollApRemotes(snmpContext);
         String macAddress = ni.getDataAsString(CoreDeviceData.MAC_ADDRESS);
         if (isAp || !pollApRemotes) {
            ni.setData(MdsData.LN_LINK_STATUS, snmp.findEnumVar(LnLinkStatus.class, "MDS-IF-LN-MIB::mIfLnLinkStatus." + ifIndex));
            ni.setData(CoreDeviceData.TEMPERATURE, snmp.findVarAsDouble("MDS-IF-LN-MIB::mIfLnTemperature." + ifIndex));
            ni.setData(CoreDeviceData.TX_PACKETS, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-LN-MIB::mIfLnModemStatsTxSuccess." + ifIndex));
            ni.setData(CoreDeviceData.TX_FAILURES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-LN-MIB::mIfLnModemStatsTxError." + ifIndex));
            ni.setData(CoreDeviceData.RX_PACKETS, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-LN-MIB::mIfLnModemStatsRxSuccess." + ifIndex));
            ni.setData(CoreDeviceData.RX_FAILURES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-LN-MIB::mIfLnModemStatsRxError." + ifIndex));
            ni.setData(MdsData.LAST_RSSI, snmp.findVarAsDouble("MDS-IF-LN-MIB::mIfLnLastRssi." + ifIndex, d -> d != 0));
            ni.setData(MdsData.LAST_EVM, snmp.findVarAsDouble("MDS-IF-LN-MIB::mIfLnLastEvm." + ifIndex));
            // The same modulation value is stored under both LAST_MOD and LAST_MOD_OBS.
            ModulationModeType modType = snmp.findEnumVar(ModulationModeType.class, "MDS-IF-LN-MIB::mIfLnLastMod." + ifIndex);
            ni.setData(MdsData.LAST_MOD, modType);
            ni.setData(MdsData.LAST_MOD_OBS, modType);
         }
         ni.setData(MdsData.LN_INIT_STATUS, snmp.findEnumVar(LnInitStatus.class, "MDS-IF-LN-MIB::mIfLnInitStatus." + ifIndex));
         ni.setData(MdsData.LN_ALARMS, getAlarms(snmp, "MDS-IF-LN-MIB::mIfLnAlarms." + ifIndex, LnAlarm.class));
         ni.setData(MdsData.ACTIVE_MODULATION, snmp.findEnumVar(ModulationType.class, "MDS-IF-LN-MIB::mIfLnActiveModulation." + ifIndex));
         ni.setData(MdsData.LAST_RATE, snmp.findVarAsDouble("MDS-IF-LN-MIB::mIfLnLastRate." + ifIndex));
      }
   }

   /**
    * Ln Remote Perf Property Handler
    */
   static class OrbitLnRemotePerfPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Reads every AP-info column with no flag check, unlike the Nx and Lw remote handlers, which
       * skip signal values when remotes are polled from the AP.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
         ni.setData(MdsData.AP_CONNECTED_TIME, snmp.findVarAsDouble("MDS-IF-LN-MIB::mIfLnApInfoConnectedTime." + ifIndex));
         ni.setData(CoreDeviceData.RSSI, snmp.findVarAsDouble("MDS-IF-LN-MIB::mIfLnApInfoRssi." + ifIndex, d -> d != 0));
         ni.setData(CoreDeviceData.EVM, snmp.findVarAsDouble("MDS-IF-LN-MIB::mIfLnApInfoEvm." + ifIndex));
         ni.setData(MdsData.AP_MODULATION, snmp.findEnumVar(ModulationModeType.class, "MDS-IF-LN-MIB::mIfLnApInfoMod." + ifIndex));
      }
   }

   /**
    * Ln Access Point Perf Property Handler
    */
   static class OrbitLnAccessPointPerfPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Same gates and flow as the Nx access point perf handler, with Ln link, signal, modulation,
       * counter, alarm and temperature columns.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         if (!isActive(snmp)) {
            return;
         }

         boolean pollApRemotes = pollApRemotes(snmpContext);
         String macAddress = ni.getDataAsString(CoreDeviceData.MAC_ADDRESS);
         if (pollApRemotes) {
            Map<String, String> remotes = getConnRemotes(snmp, ni,
                  "MDS-IF-LN-MIB::mIfLnStatusConnRemAddress",
                  "MDS-IF-LN-MIB::mIfLnStatusConnRemIpAddress");
            remotes.forEach((ip, oid) -> {
               // The lookup runs before the connRemotes check, so an IP that is then skipped still
               // costs one device query.
               Device remote = findRemote(ip, OrbitInterfaceHandler.LN_IF_NAME);
               if (((Set) snmpContext.get("connRemotes")).contains(ip)) {
                  return;
               }

               if (remote == null) {
                  return;
               }

               NetworkInterface remoteInterface = (NetworkInterface) remote.getDataAsList(CoreDeviceData.NETWORK_INTERFACES).get(0);
               remoteInterface.setData(MdsData.LN_LINK_STATUS, snmp.findEnumVar(LnLinkStatus.class, "MDS-IF-LN-MIB::mIfLnStatusConnRemLinkStatus" + oid));
               remoteInterface.setData(MdsData.LAST_RSSI, snmp.findVarAsDouble("MDS-IF-LN-MIB::mIfLnStatusConnRemStatsDwnRssi" + oid));
               remoteInterface.setData(MdsData.LAST_EVM, snmp.findVarAsDouble("MDS-IF-LN-MIB::mIfLnStatusConnRemEvm" + oid));
               ModulationModeType modType = snmp.findEnumVar(ModulationModeType.class, "MDS-IF-LN-MIB::mIfLnStatusConnRemMod" + oid);
               remoteInterface.setData(MdsData.LAST_MOD, modType);
               remoteInterface.setData(MdsData.LAST_MOD_OBS, modType);
               // The counters pass this interface's MAC, not the remote's, to getDiff, together
               // with the remote's OID suffix.
               remoteInterface.setData(CoreDeviceData.TX_PACKETS, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-LN-MIB::mIfLnStatusConnRemStatsTxPackets" + oid));
               remoteInterface.setData(CoreDeviceData.RX_PACKETS, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-LN-MIB::mIfLnStatusConnRemStatsRxPackets" + oid));
               remoteInterface.setData(CoreDeviceData.TX_FAILURES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-LN-MIB::mIfLnStatusConnRemStatsTxError" + oid));
               remoteInterface.setData(CoreDeviceData.RX_FAILURES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-LN-MIB::mIfLnStatusConnRemStatsRxError" + oid));
               remoteInterface.setData(MdsData.ALARM_STATE, Objects.equals(snmp.findVarAsInt("MDS-IF-LN-MIB::mIfLnStatusConnRemStatsAlarmed" + oid), 1));
               remoteInterface.setData(CoreDeviceData.TEMPERATURE, snmp.findVarAsDouble("MDS-IF-LN-MIB::mIfLnStatusConnRemStatsTemp" + oid));

               ((List) snmpContext.get("apRemotes")).add(remote);
               ((Set) snmpContext.get("connRemotes")).add(ip);
            });
         }
      }
   }

   /**
    * Lw Perf Property Handler
    */
   static class OrbitLwPerfPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Same split as the Nx and Ln perf handlers; init status, queue-full count and the retry
       * counter are read whatever the flags say.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
         boolean isAp = isAp(snmpContext);
         boolean pollApRemotes = pollApRemotes(snmpContext);
         String macAddress = ni.getDataAsString(CoreDeviceData.MAC_ADDRESS);
         if (isAp || !pollApRemotes) {
            ni.setData(MdsData.LW_LINK_STATUS, snmp.findEnumVar(LwLinkStatus.class, "MDS-IF-LW-MIB::mIfLwLinkStatus." + ifIndex));
            ni.setData(CoreDeviceData.TEMPERATURE, snmp.findVarAsDouble("MDS-IF-LW-MIB::mIfLwTemperature." + ifIndex));
            ni.setData(CoreDeviceData.TX_FAILURES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-LW-MIB::mIfLwModemStatsTxError." + ifIndex));
            ni.setData(CoreDeviceData.RX_FAILURES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-LW-MIB::mIfLwModemStatsRxError." + ifIndex));
         }
         ni.setData(MdsData.LW_INIT_STATUS, snmp.findEnumVar(LwInitStatus.class, "MDS-IF-LW-MIB::mIfLwInitStatus." + ifIndex));
         // QUEUE_FULL is stored as read, while the retry counter below goes through getDiff.
         ni.setData(MdsData.QUEUE_FULL, snmp.findVarAsDouble("MDS-IF-LW-MIB::mIfLwMacStatsTxQueueFull." + ifIndex));
         ni.setData(CoreDeviceData.TX_RETRIES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-LW-MIB::mIfLwMacStatsTxRetry." + ifIndex));
      }
   }

   /**
    * Lw Access Point Perf Property Handler
    */
   static class OrbitLwAccessPointPerfPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Same gates and flow as the Ln access point perf handler, with Lw link, RSSI, SNR,
       * modulation, error and temperature columns.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         if (!isActive(snmp)) {
            return;
         }
         boolean pollApRemotes = pollApRemotes(snmpContext);
         String macAddress = ni.getDataAsString(CoreDeviceData.MAC_ADDRESS);
         if (pollApRemotes) {
            Map<String, String> remotes = getConnRemotes(snmp, ni,
                  "MDS-IF-LW-MIB::mIfLwStatusConnRemAddress",
                  "MDS-IF-LW-MIB::mIfLwStatusConnRemIpAddress");
            remotes.forEach((ip, oid) -> {
               Device remote = findRemote(ip, OrbitInterfaceHandler.LW_IF_NAME);
               if (((Set) snmpContext.get("connRemotes")).contains(ip)) {
                  return;
               }

               if (remote == null) {
                  return;
               }

               NetworkInterface remoteInterface = (NetworkInterface) remote.getDataAsList(CoreDeviceData.NETWORK_INTERFACES).get(0);
               remoteInterface.setData(MdsData.LW_LINK_STATUS, snmp.findEnumVar(LwLinkStatus.class, "MDS-IF-LW-MIB::mIfLwStatusConnRemLinkStatus" + oid));
               remoteInterface.setData(CoreDeviceData.RSSI, snmp.findVarAsDouble("MDS-IF-LW-MIB::mIfLwStatusConnRemRssi" + oid));
               remoteInterface.setData(CoreDeviceData.SNR, snmp.findVarAsDouble("MDS-IF-LW-MIB::mIfLwStatusConnRemSnr" + oid));
               // Lw uses its own modulation enum, stored under both LW_LAST_MOD and
               // LW_LAST_MOD_OBS.
               LwModulationModeType modType = snmp.findEnumVar(LwModulationModeType.class, "MDS-IF-LW-MIB::mIfLwStatusConnRemMod" + oid);
               remoteInterface.setData(MdsData.LW_LAST_MOD, modType);
               remoteInterface.setData(MdsData.LW_LAST_MOD_OBS, modType);
               remoteInterface.setData(CoreDeviceData.TX_FAILURES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-LW-MIB::mIfLwStatusConnRemStatsTxError" + oid));
               remoteInterface.setData(CoreDeviceData.RX_FAILURES, DeviceCollectionUtils.getDiff(snmp, macAddress, "MDS-IF-LW-MIB::mIfLwStatusConnRemStatsRxError" + oid));
               remoteInterface.setData(CoreDeviceData.TEMPERATURE, snmp.findVarAsDouble("MDS-IF-LW-MIB::mIfLwStatusConnRemStatsTemp" + oid));

               ((List) snmpContext.get("apRemotes")).add(remote);
               ((Set) snmpContext.get("connRemotes")).add(ip);
            });
         }
      }
   }

   /**
    * Lw Remote Perf Property Handler
    */
   static class OrbitLwRemotePerfPropertyHandler extends OrbitInterfacePropertyHandler {
      /**
       * Like the Nx remote handler, signal and modulation come from AP-info columns only when
       * remotes are not polled from the AP; connected time is read in every case.
       */
      @Override
      protected void execute(SnmpContext snmpContext, NetworkInterface ni) {
         int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
         boolean pollApRemotes = pollApRemotes(snmpContext);
         if (!pollApRemotes) {
            ni.setData(CoreDeviceData.RSSI, snmp.findVarAsDouble("MDS-IF-LW-MIB::mIfLwApInfoRssi." + ifIndex, d -> d != 0));
            ni.setData(CoreDeviceData.SNR, snmp.findVarAsDouble("MDS-IF-LW-MIB::mIfLwApInfoSnr." + ifIndex));
            LwModulationModeType modType = snmp.findEnumVar(LwModulationModeType.class, "MDS-IF-LW-MIB::mIfLwApInfoMod." + ifIndex);
            ni.setData(MdsData.LW_LAST_MOD, modType);
            ni.setData(MdsData.LW_LAST_MOD_OBS, modType);
         }
         ni.setData(MdsData.AP_CONNECTED_TIME, snmp.findVarAsDouble("MDS-IF-LW-MIB::mIfLwApInfoConnectedTime." + ifIndex));
      }
   }

   /**
    * Walks the remote MAC column under the interface index, builds each remote's dotted OID suffix
    * from its MAC and reads its IP from the IP column with that suffix. The map goes from IP to
    * suffix, so two rows reporting the same IP keep only the later suffix, and HashMap gives no
    * fixed iteration order.
    */
   private static Map<String, String> getConnRemotes(SnmpFunctor snmp, NetworkInterface ni,
         String remoteMacOid, String remoteIpOid) {
      Map<String, String> remotes = new HashMap<>();
      int ifIndex = ni.getDataAsInteger(CoreDeviceData.IF_INDEX);
      List<SnmpVariable> remoteVars = snmp.findVars(remoteMacOid + "." + ifIndex);
      for (SnmpVariable var : remoteVars) {
         // The walked value is rendered as hex text here and parsed back to bytes when the suffix
         // is built.
         String macAddress = var.toHexString();
         String remoteOid = buildConnRemoteOid(ifIndex, macAddress);
         String ipAddress = snmp.findVarAsIpAddress(remoteIpOid + remoteOid);
         remotes.put(ipAddress, remoteOid);
      }
      return remotes;
   }

   /**
    * Returns null unless the hex text parses to exactly six bytes. Bytes are masked to unsigned
    * decimals, so ifIndex 3 with bytes 00 1A 2B 3C 4D 5E gives .3.0.26.43.60.77.94.
    */
   private static String buildConnRemoteOid(int ifIndex, String macAddress) {
      byte[] macBytes = OctetString.fromHexString(macAddress).toByteArray();
      if (macBytes.length != 6) return null;
      StringBuilder sb = new StringBuilder("." + ifIndex);
      for (int i = 0; i < 6; i++) {
         sb.append(".").append((macBytes[i] & 0xff));
      }
      return sb.toString();
   }

   /**
    * Looks up stored devices whose IP_ADDRESS equals the IP and uses only the first one returned.
    * With a description, that device's interfaces must include one whose DESCRIPTION matches
    * exactly, or null is returned; the copy then holds a single interface carrying only that ID.
    */
   private static Device findRemote(String ipAddress, String ifDescr) {
      DevicePredicate predicate = PredicateBuilder.isEqualTo(CoreDeviceData.IP_ADDRESS, ipAddress);
      Iterator<Device> devices = ServiceLocator.getDeviceService().retrieveDevicesByPredicate(predicate).iterator();
      Device remote = devices.hasNext() ? devices.next() : null;
      if (remote == null) {
         return null;
      }
      // A fresh Device with the stored ID, so values callers set land on this separate object,
      // which carries only the ID, ROLE and the optional interface.
      Device result = new Device(remote.getId());
      if (ifDescr != null) {
         List<NetworkInterface> networkInterfaces = remote.getDataAsList(CoreDeviceData.NETWORK_INTERFACES);
         if (networkInterfaces == null) {
            return null;
         }
         NetworkInterface ni = networkInterfaces.stream()
               .filter(i -> ifDescr.equals(i.getDataAsString(CoreDeviceData.DESCRIPTION)))
               .findFirst()
               .orElse(null);
         if (ni == null) {
            return null;
         }
         NetworkInterface remoteInterface = new NetworkInterface(ni.getId());
         result.setData(CoreDeviceData.NETWORK_INTERFACES, Collections.singletonList(remoteInterface));
      }
      result.setData(CoreDeviceData.ROLE, remote.getDataAsString(CoreDeviceData.ROLE));
      return result;
   }

   /**
    * Requests the value as a bit string of width 24 and, for each constant of the enum in
    * declaration order, reads the character at the position given by its value. Each value must
    * parse as an int below the string length.
    */
   private static <T extends Enum<?> & EnumData> List<T> getAlarms(SnmpFunctor snmp, String oid, Class<T> alarmEnum) {
      List<T> alarms = new ArrayList<>();
      String bits = snmp.findVarAsBitString(oid, 24);
      // This path returns Collections.emptyList, which cannot be added to, while the non-null path
      // returns a new mutable list.
      if (bits == null) {
         return Collections.emptyList();
      }

      for (T alarm : alarmEnum.getEnumConstants()) {
         // For a string starting 0100, a constant whose value is 1 is included and one whose value
         // is 0 is not.
         if (bits.charAt(Integer.parseInt(alarm.getValue())) == '1') {
            alarms.add(alarm);
         }
      }
      return alarms;
   }


   /**
    * Returns the child stored under property, creating and storing an empty one first when absent,
    * so later calls on the same parent get that same child.
    */
   private static DeviceObject getDataObjectAsProperty(DeviceObject deviceObject, DeviceData property) {
      DeviceObject device = deviceObject.getDataAsObject(property);
      if (device == null) {
         device = new DeviceObject();
         deviceObject.setData(property, device);
      }
      return device;
   }

   /**
    * A missing or false isAP value counts as false; a value that is not a Boolean fails the cast.
    */
   private static boolean isAp(SnmpContext snmpContext) {
      return BooleanUtils.isTrue((Boolean) snmpContext.get("isAP"));
   }

   /**
    * Same rule for pollApRemotes; it decides whether signal and link values are taken from the
    * AP's connection tables or from the remote's own AP-info columns.
    */
   private static boolean pollApRemotes(SnmpContext snmpContext) {
      return BooleanUtils.isTrue((Boolean) snmpContext.get("pollApRemotes"));
   }

   /**
    * True only for the DUAL_2 platform type; any other type, or a null reading, lets the config
    * access point handlers run.
    */
   private static boolean isRedundant(SnmpFunctor snmp) {
      MprPlatformType platformType = snmp.findEnumVar(MprPlatformType.class, "MDS-SYSTEM-MIB::mSysMprPlatformType.0");
      return platformType == MprPlatformType.DUAL_2;
   }

   /**
    * Only an explicit NONE slot stops the perf access point handlers; a null reading is not NONE
    * and lets them run.
    */
   private static boolean isActive(SnmpFunctor snmp) {
      MprSlotType slotType = snmp.findEnumVar(MprSlotType.class, "MDS-SYSTEM-MIB::mSysMprActiveSlot.0");
      return slotType != MprSlotType.NONE;
   }
}
