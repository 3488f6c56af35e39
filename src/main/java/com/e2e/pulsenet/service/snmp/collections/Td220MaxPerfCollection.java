/*
 * Gathers one round of performance data from a TD220MAX radio over SNMP and stores it on the
 * device object inherited from AbstractCollection. collectData records the role first and stops
 * there if the SNMP session reports an error. Otherwise it sets uptime, status, seventeen
 * counter-derived rates from the TD220MAX MIB, the last RSSI, and the interface list with its
 * count. It finishes with interface statistics.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.pulsenet.service.snmp.networkinterface.NetworkInterfaceHandleType;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.collections.AbstractCollection;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Performance collection for the TD220MAX: per-counter rates, status, last RSSI and interfaces,
 * with the role AccessPoint or Remote, as the configuration collection gives it.
 */
public class Td220MaxPerfCollection extends AbstractCollection {

  /**
   * Passes the SNMP context and functor straight to AbstractCollection. The device, snmp, isAP and
   * deviceMacAddress members used below are not declared here, so they come from that base class.
   */
  public Td220MaxPerfCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
    super(snmpContext, snmp);
  }

  @Override
  public void collectData() {
    // The role is written before the error check, so a device whose poll failed still carries a
    // label: isAP true stores "AccessPoint" and false stores "Remote".
    device.setData(CoreDeviceData.ROLE, isAP ? "AccessPoint" : "Remote");
    // On an SNMP error the method returns here, leaving uptime, status, rates, RSSI and interfaces
    // unset for this round.
    if (hasSnmpError()) {
      return;
    }

    setUptime();

    // =============== SET Device-Specific Data/Var Binds =============== //

    device.setData(CoreDeviceData.DEVICE_STATUS,
      snmp.findVarAsString("MDS-TD220MAX-COMMON-MIB::td220maxDeviceStatus.0"));

    // Each rate call hands getRate the raw counter OID together with deviceMacAddress. The value
    // stored is whatever getRate returns, not the counter itself.
    device.setData(MdsData.ETH_PKTS_RX_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxEthPktsRx.0"));

    device.setData(MdsData.ETH_PKTS_TX_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxEthPktsTx.0"));

    device.setData(MdsData.ETH_BYTES_RX_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxEthBytesRx.0"));

    device.setData(MdsData.ETH_BYTES_TX_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxEthBytesTx.0"));

    device.setData(MdsData.ETH_PKTS_DROPPED_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxEthPktsDropped.0"));

    device.setData(MdsData.ETH_RX_ERRORS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxEthRxErrors.0"));

    device.setData(MdsData.ETH_LOST_CARRIER_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxEthLostCarrier.0"));

    // The over-the-air block follows the same pattern: six transmit counters, then four receive
    // counters.
    device.setData(MdsData.OTA_TX_BEACONS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxOtaTxBeacons.0"));

    device.setData(MdsData.OTA_TX_PAYLOADS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxOtaTxPayloads.0"));

    device.setData(MdsData.OTA_TX_PAYLOAD_BYTES_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxOtaTxPayloadBytes.0"));

    device.setData(MdsData.OTA_TX_CONFIGS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxOtaTxConfigs.0"));

    device.setData(MdsData.OTA_TX_DROPPED_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxOtaTxDropped.0"));

    device.setData(MdsData.OTA_TX_CRC_ERRORS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxOtaTxCrcErrors.0"));

    device.setData(MdsData.OTA_RX_BEACONS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxOtaRxBeacons.0"));

    device.setData(MdsData.OTA_RX_PAYLOADS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxOtaRxPayloads.0"));

    device.setData(MdsData.OTA_RX_PAYLOAD_BYTES_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxOtaRxPayloadBytes.0"));

    device.setData(MdsData.OTA_RX_ERRORS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220MAX-COMMON-MIB::td220maxOtaRxErrors.0"));

    // The predicate is false only for a reading of exactly 0, so findVarAsInt is given a test that
    // rejects a zero RSSI. Any other value, negative ones included, passes.
    device.setData(CoreDeviceData.RSSI,
      snmp.findVarAsInt("MDS-TD220MAX-COMMON-MIB::td220maxOtaRxLastRssi.0",
      rssi -> rssi.intValue() != 0));

    // The handler's result is copied into a fresh ArrayList, so the device receives a list created
    // by this method rather than the collection the handler returned.
    List<NetworkInterface> networkInterfaces = new ArrayList<>();

    // Get network interfaces via the TD220X performance handler
    networkInterfaces.addAll(
      DeviceCollectionUtils.handleNetworkInterface(
        NetworkInterfaceHandleType.TD220X_PERFORMANCE, device, snmpContext));

    device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
    // The total is the size of the copied list; for example, three handled interfaces store 3.
    device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());

    // Runs last, only after the interface list and count are already on the device.
    setInterfaceStats();
  }
}
