/*
 * Reads a TD220X radio's configuration over SNMP and stores each value on the inherited device
 * object. After the role is set and the SNMP error check passes, it reads the standard system
 * group. It then reads device-specific settings from the TD220X MIB: model, status, serial, power,
 * PTP, frequencies, slots, STFP, timing, beacon and firmware images. A null model number falls
 * back to "TD220X". Two address and port pairs are joined into host:port strings, the SNMP mode is
 * set through a helper, and the interface list and count come last, with no uptime, rates or
 * interface statistics.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.pulsenet.common.model.types.TdTimingSource;
import com.e2e.pulsenet.common.model.types.TdTxSlots;
import com.e2e.pulsenet.service.snmp.networkinterface.NetworkInterfaceHandleType;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.snmp.data.EnabledStatus;
import com.e2e.stingray.snmp.collections.AbstractCollection;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Holds no fields of its own and works only through the device, snmp, isAP and snmpContext members
 * it inherits.
 */
public class Td220xConfigCollection extends AbstractCollection {

  public Td220xConfigCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
    super(snmpContext, snmp);
  }

  @Override
  public void collectData() {
    // As in the performance collections, the role is recorded before the error check, so it is
    // kept even after a failed poll.
    device.setData(CoreDeviceData.ROLE, isAP ? "AccessPoint" : "Remote");
    if (hasSnmpError()) {
      return;
    }

    // =============== SET Built-In Data/Var Binds =============== //

    device.setData(CoreDeviceData.NAME,         snmp.findVarAsString("sysName.0"));
    // These sys objects belong to the standard MIB-II system group; the .0 suffix selects the
    // single instance of each scalar.
    device.setData(CoreDeviceData.DEVICE_LOCATION,       snmp.findVarAsString("sysLocation.0"));
    device.setData(CoreDeviceData.DESCRIPTION,  snmp.findVarAsString("sysDescr.0"));
    device.setData(CoreDeviceData.DEVICE_CONTACT,        snmp.findVarAsString("sysContact.0"));

    // =============== SET Device-Specific Data/Var Binds =============== //

    device.setData(CoreDeviceData.MODEL_NUMBER, Optional
      .ofNullable(snmp.findVarAsString("MDS-TD220X-COMMON-MIB::td220xDeviceModelNumber.0"))
      .orElse("TD220X"));

    device.setData(CoreDeviceData.DEVICE_STATUS,
      snmp.findVarAsString("MDS-TD220X-COMMON-MIB::td220xDeviceStatus.0"));

    device.setData(CoreDeviceData.SERIAL_NUMBER,
      snmp.findVarAsString("MDS-TD220X-COMMON-MIB::td220xDeviceSerialNumber.0"));

    device.setData(CoreDeviceData.OUTPUT_POWER,
      snmp.findVarAsInt("MDS-TD220X-COMMON-MIB::td220xOutputPower.0"));

    // The PTP event and general ports are stored as plain ints, while the domain address goes
    // through the IP-address string reader.
    device.setData(MdsData.PTP_EVENT_PORT,
      snmp.findVarAsInt("MDS-TD220X-COMMON-MIB::td220xPtpEventPort.0"));

    device.setData(MdsData.PTP_DOMAIN_ADDRESS,
      snmp.findVarAsIpAddressString("MDS-TD220X-COMMON-MIB::td220xPtpDomainAddress.0"));

    device.setData(MdsData.PTP_GENERAL_PORT,
      snmp.findVarAsInt("MDS-TD220X-COMMON-MIB::td220xPtpGeneralPort.0"));

    // Frequencies are stored as the integers the device reports; no unit conversion happens here.
    device.setData(CoreDeviceData.TX_FREQ,
      snmp.findVarAsInt("MDS-TD220X-COMMON-MIB::td220xTxFreq.0"));

    device.setData(CoreDeviceData.RX_FREQ,
      snmp.findVarAsInt("MDS-TD220X-COMMON-MIB::td220xRxFreq.0"));

    // findEnumVar is given the enum class, here TdTxSlots, so the reading is mapped through that
    // enum type rather than kept as a raw number.
    device.setData(MdsData.TX_SLOTS,
      snmp.findEnumVar(TdTxSlots.class, "MDS-TD220X-COMMON-MIB::td220xTxSlots.0"));

    device.setData(MdsData.TX_KEY_TIMEOUT,
      snmp.findVarAsInt("MDS-TD220X-COMMON-MIB::td220xTxKeyTimeout.0"));

    device.setData(MdsData.STFP_RADIO_ID,
      snmp.findVarAsInt("MDS-TD220X-COMMON-MIB::td220xStfpRadioId.0"));

    device.setData(MdsData.STFP_RECEIVE_PORT,
      snmp.findVarAsInt("MDS-TD220X-COMMON-MIB::td220xStfpReceivePort.0"));

    // ---- STFP Transmit Target ---- //

    String td220xStfpTransmitAddress = snmp.findVarAsIpAddressString(
      "MDS-TD220X-COMMON-MIB::td220xStfpTransmitAddress.0"
    );
    int td220xStfpTransmitPort = snmp.findVarAsInt(
      "MDS-TD220X-COMMON-MIB::td220xStfpTransmitPort.0"
    );

    device.setData(MdsData.STFP_TRANSMIT_TARGET,
      td220xStfpTransmitAddress + ":" +
      td220xStfpTransmitPort);

    // The slot delay is a plain integer read with no conversion.
    device.setData(MdsData.STFP_SLOT_DELAY,
      snmp.findVarAsInt("MDS-TD220X-COMMON-MIB::td220xStfpSlotDelay.0"));

    // ---- STFP Log Server Target ---- //

    String td220xSTFPLogServer = snmp.findVarAsIpAddressString(
      "MDS-TD220X-COMMON-MIB::td220xSTFPLogServer.0"
    );
    // The log server follows the same pattern: two separate reads, then one host:port string.
    int td220xSTFPLogServerPort = snmp.findVarAsInt(
      "MDS-TD220X-COMMON-MIB::td220xSTFPLogServerPort.0"
    );

    device.setData(MdsData.STFP_LOG_SERVER_TARGET,
      td220xSTFPLogServer + ":" +
      td220xSTFPLogServerPort);

    // The timing source and the OTA beacon switch use enum readers, TdTimingSource and
    // EnabledStatus respectively.
    device.setData(MdsData.TIMING_SOURCE,
      snmp.findEnumVar(TdTimingSource.class, "MDS-TD220X-COMMON-MIB::td220xTimingSource.0"));

    device.setData(MdsData.SYNC_SIGNAL_TIMEOUT,
      snmp.findVarAsInt("MDS-TD220X-COMMON-MIB::td220xSyncSignalTimeout.0"));

    device.setData(MdsData.SEND_OTA_BEACON,
      snmp.findEnumVar(EnabledStatus.class, "MDS-TD220X-COMMON-MIB::td220xSendOtaBeacon.0"));

    // Both firmware image versions are stored as strings, while the active image is stored as an
    // int from its own object.
    device.setData(CoreDeviceData.FIRMWARE_VERSION_IMAGE1,
      snmp.findVarAsString("MDS-TD220X-COMMON-MIB::td220xRpgImage1FW.0"));

    device.setData(CoreDeviceData.FIRMWARE_VERSION_IMAGE2,
      snmp.findVarAsString("MDS-TD220X-COMMON-MIB::td220xRpgImage2FW.0"));

    device.setData(CoreDeviceData.ACTIVE_FIRMWARE_IMAGE,
      snmp.findVarAsInt("MDS-TD220X-COMMON-MIB::td220xRpgActiveImage.0"));

    // Unlike the lookups above, nothing here goes through setData. The helper receives the device
    // itself along with snmp and the mode OID, and any return value is not used.
    DeviceCollectionUtils.setMdsSnmpMode(device, snmp,
      "MDS-TD220X-COMMON-MIB::td220xSNMPMode.0");

    // A fresh ArrayList receives the configuration handler's interfaces, so the device gets a list
    // built here.
    List<NetworkInterface> networkInterfaces = new ArrayList<>();

    // TD220X network interfaces (configuration)
    networkInterfaces.addAll(
      DeviceCollectionUtils.handleNetworkInterface(
        NetworkInterfaceHandleType.TD220X_CONFIGURATION, device, snmpContext));

    device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
    // The count always matches the stored list, because it is taken from that same list.
    device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());
  }
}
