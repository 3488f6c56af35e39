/*
 * Reads the configuration of a TD220MAX radio over SNMP and stores it on the shared device model.
 * The role is set first, from the inherited isAP flag, and after that every read is skipped if
 * SNMP has failed. The remaining steps read system identity, PTP, frequency, STFP, timing and
 * firmware values. Finally it fills the network interface list from a single interface handle
 * type.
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

public class Td220MaxConfigCollection extends AbstractCollection {
    public Td220MaxConfigCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }

    public void collectData() {
        // Runs before the SNMP error check, so the role is recorded even when polling fails.
        device.setData(CoreDeviceData.ROLE, isAP ? "AccessPoint" : "Remote");

        if (hasSnmpError()) return;

        device.setData(CoreDeviceData.NAME, snmp.findVarAsString("sysName.0"));
        device.setData(CoreDeviceData.DEVICE_LOCATION, snmp.findVarAsString("sysLocation.0"));
        device.setData(CoreDeviceData.DESCRIPTION, snmp.findVarAsString("sysDescr.0"));
        device.setData(CoreDeviceData.DEVICE_CONTACT, snmp.findVarAsString("sysContact.0"));
        device.setData(CoreDeviceData.MODEL_NUMBER,
                Optional.ofNullable(snmp.findVarAsString("MDS-TD220MAX-COMMON-MIB::td220maxDeviceModelNumber.0")).orElse("TD220MAX"));
        device.setData(CoreDeviceData.DEVICE_STATUS, snmp.findVarAsString("MDS-TD220MAX-COMMON-MIB::td220maxDeviceStatus.0"));
        device.setData(CoreDeviceData.SERIAL_NUMBER, snmp.findVarAsString("MDS-TD220MAX-COMMON-MIB::td220maxDeviceSerialNumber.0"));
        device.setData(CoreDeviceData.OUTPUT_POWER, snmp.findVarAsInt("MDS-TD220MAX-COMMON-MIB::td220maxOutputPower.0"));
        device.setData(MdsData.PTP_EVENT_PORT, snmp.findVarAsInt("MDS-TD220MAX-COMMON-MIB::td220maxPtpEventPort.0"));
        device.setData(MdsData.PTP_DOMAIN_ADDRESS, snmp.findVarAsIpAddressString("MDS-TD220MAX-COMMON-MIB::td220maxPtpDomainAddress.0"));
        device.setData(MdsData.PTP_GENERAL_PORT, snmp.findVarAsInt("MDS-TD220MAX-COMMON-MIB::td220maxPtpGeneralPort.0"));
        device.setData(CoreDeviceData.TX_FREQ, snmp.findVarAsInt("MDS-TD220MAX-COMMON-MIB::td220maxTxFreq.0"));
        device.setData(CoreDeviceData.RX_FREQ, snmp.findVarAsInt("MDS-TD220MAX-COMMON-MIB::td220maxRxFreq.0"));

        // TX slots, timing source and OTA beacon state are read as enum values, not as raw
        // integers.
        device.setData(MdsData.TX_SLOTS, snmp.findEnumVar(TdTxSlots.class, "MDS-TD220MAX-COMMON-MIB::td220maxTxSlots.0"));
        device.setData(MdsData.TX_KEY_TIMEOUT, snmp.findVarAsInt("MDS-TD220MAX-COMMON-MIB::td220maxTxKeyTimeout.0"));
        device.setData(MdsData.STFP_RADIO_ID, snmp.findVarAsInt("MDS-TD220MAX-COMMON-MIB::td220maxStfpRadioId.0"));
        device.setData(MdsData.STFP_RECEIVE_PORT, snmp.findVarAsInt("MDS-TD220MAX-COMMON-MIB::td220maxStfpReceivePort.0"));

        String td220maxStfpTransmitAddress = snmp.findVarAsIpAddressString("MDS-TD220MAX-COMMON-MIB::td220maxStfpTransmitAddress.0");
        int td220maxStfpTransmitPort = snmp.findVarAsInt("MDS-TD220MAX-COMMON-MIB::td220maxStfpTransmitPort.0");
        device.setData(MdsData.STFP_TRANSMIT_TARGET, td220maxStfpTransmitAddress + ":" + td220maxStfpTransmitPort);
        device.setData(MdsData.STFP_SLOT_DELAY, snmp.findVarAsInt("MDS-TD220MAX-COMMON-MIB::td220maxStfpSlotDelay.0"));

        // The log server target is built the same way as the transmit target, from an IP address
        // read and a separate port read.
        String td220maxSTFPLogServer = snmp.findVarAsIpAddressString("MDS-TD220MAX-COMMON-MIB::td220maxSTFPLogServer.0");
        int td220maxSTFPLogServerPort = snmp.findVarAsInt("MDS-TD220MAX-COMMON-MIB::td220maxSTFPLogServerPort.0");
        device.setData(MdsData.STFP_LOG_SERVER_TARGET, td220maxSTFPLogServer + ":" + td220maxSTFPLogServerPort);

        device.setData(MdsData.TIMING_SOURCE, snmp.findEnumVar(TdTimingSource.class, "MDS-TD220MAX-COMMON-MIB::td220maxTimingSource.0"));
        device.setData(MdsData.SYNC_SIGNAL_TIMEOUT, snmp.findVarAsInt("MDS-TD220MAX-COMMON-MIB::td220maxSyncSignalTimeout.0"));
        device.setData(MdsData.SEND_OTA_BEACON, snmp.findEnumVar(EnabledStatus.class, "MDS-TD220MAX-COMMON-MIB::td220maxSendOtaBeacon.0"));

        device.setData(CoreDeviceData.FIRMWARE_VERSION_IMAGE1, snmp.findVarAsString("MDS-TD220MAX-COMMON-MIB::td220maxRpgImage1FW.0"));
        device.setData(CoreDeviceData.FIRMWARE_VERSION_IMAGE2, snmp.findVarAsString("MDS-TD220MAX-COMMON-MIB::td220maxRpgImage2FW.0"));
        // The active image is stored as a number, alongside the firmware version strings of the
        // two images.
        device.setData(CoreDeviceData.ACTIVE_FIRMWARE_IMAGE, snmp.findVarAsInt("MDS-TD220MAX-COMMON-MIB::td220maxRpgActiveImage.0"));

        // Reading and storing the SNMP mode is handed to a shared helper, which is given this
        // model's MIB variable name.
        DeviceCollectionUtils.setMdsSnmpMode(device, snmp, "MDS-TD220MAX-COMMON-MIB::td220maxSNMPMode.0");

        List<NetworkInterface> networkInterfaces = new ArrayList<>();
        // Only the TD220X_CONFIGURATION handle type is used, so the total stored below is that
        // handler's count alone.
        networkInterfaces.addAll(DeviceCollectionUtils.handleNetworkInterface(NetworkInterfaceHandleType.TD220X_CONFIGURATION, device, snmpContext));
        device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
        device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());
    }
}
