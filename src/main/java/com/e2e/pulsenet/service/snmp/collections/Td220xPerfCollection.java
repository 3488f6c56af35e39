/*
 * Gathers one round of TD220X performance data over SNMP onto the inherited device object. The
 * role is set first, and an SNMP error ends the round right after it. Otherwise it stores uptime,
 * device status, seventeen rates derived from Ethernet and over-the-air counters, and the last
 * RSSI. The interface list from the TD220X performance handler is stored with its count, followed
 * by interface statistics.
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
 * Performance collection for the TD220X: per-counter rates, status, last RSSI and interfaces, with
 * the role AccessPoint or Remote, as the configuration collection gives it.
 */
public class Td220xPerfCollection extends AbstractCollection {

  /**
   * Only forwards its arguments to AbstractCollection; the class keeps no state of its own.
   */
  public Td220xPerfCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
    super(snmpContext, snmp);
  }

  @Override
  public void collectData() {
    // Set ahead of the error check, so the AccessPoint or Remote label is present even for a
    // failed poll.
    device.setData(CoreDeviceData.ROLE, isAP ? "AccessPoint" : "Remote");
    // After an error the round keeps only the role; nothing further is read.
    if (hasSnmpError()) {
      return;
    }

    setUptime();

    // =============== SET Device-Specific Data/Var Binds =============== //

    device.setData(CoreDeviceData.DEVICE_STATUS,
      snmp.findVarAsString("MDS-TD220X-COMMON-MIB::td220xDeviceStatus.0"));

    // Each rate passes deviceMacAddress and a counter OID to getRate, and the stored value is
    // getRate's result, not the counter. The seven Ethernet counters come first.
    device.setData(MdsData.ETH_PKTS_RX_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xEthPktsRx.0"));

    device.setData(MdsData.ETH_PKTS_TX_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xEthPktsTx.0"));

    device.setData(MdsData.ETH_BYTES_RX_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xEthBytesRx.0"));

    device.setData(MdsData.ETH_BYTES_TX_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xEthBytesTx.0"));

    device.setData(MdsData.ETH_PKTS_DROPPED_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xEthPktsDropped.0"));

    device.setData(MdsData.ETH_RX_ERRORS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xEthRxErrors.0"));

    device.setData(MdsData.ETH_LOST_CARRIER_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xEthLostCarrier.0"));

    // The over-the-air counters, six for transmit and four for receive, use the same call shape.
    device.setData(MdsData.OTA_TX_BEACONS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xOtaTxBeacons.0"));

    device.setData(MdsData.OTA_TX_PAYLOADS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xOtaTxPayloads.0"));

    device.setData(MdsData.OTA_TX_PAYLOAD_BYTES_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xOtaTxPayloadBytes.0"));

    device.setData(MdsData.OTA_TX_CONFIGS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xOtaTxConfigs.0"));

    device.setData(MdsData.OTA_TX_DROPPED_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xOtaTxDropped.0"));

    device.setData(MdsData.OTA_TX_CRC_ERRORS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xOtaTxCrcErrors.0"));

    device.setData(MdsData.OTA_RX_BEACONS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xOtaRxBeacons.0"));

    device.setData(MdsData.OTA_RX_PAYLOADS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xOtaRxPayloads.0"));

    device.setData(MdsData.OTA_RX_PAYLOAD_BYTES_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xOtaRxPayloadBytes.0"));

    device.setData(MdsData.OTA_RX_ERRORS_RATE,
      DeviceCollectionUtils.getRate(snmp, deviceMacAddress,
        "MDS-TD220X-COMMON-MIB::td220xOtaRxErrors.0"));

    // The lambda is false only when the reading equals 0, so findVarAsInt is given a test that
    // rejects a zero RSSI and accepts every other value.
    device.setData(CoreDeviceData.RSSI,
      snmp.findVarAsInt("MDS-TD220X-COMMON-MIB::td220xOtaRxLastRssi.0",
      rssi -> rssi.intValue() != 0));

    // The handler's interfaces are copied into a new ArrayList owned by this round.
    List<NetworkInterface> networkInterfaces = new ArrayList<>();

    // Get network interfaces via the TD220X performance handler
    networkInterfaces.addAll(
      DeviceCollectionUtils.handleNetworkInterface(
        NetworkInterfaceHandleType.TD220X_PERFORMANCE, device, snmpContext));

    device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
    // The count is the size of that copied list, so it always agrees with what was stored just
    // above.
    device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());

    // Called only after the interface list and count are on the device.
    setInterfaceStats();
  }
}
