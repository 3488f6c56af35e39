/*
 * Collects configuration data for an Intrepid backhaul radio. It maps sysObjectID to a model name
 * and a serial-number column, then reads the serial number and strips quotes from it. Next it
 * gathers interfaces through setMacAndDescription. If the chosen MAC passes checkMacAddress, it
 * stores the interfaces together with the standard system-group name, location, description and
 * contact.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.service.snmp.networkinterface.NetworkInterfaceHandleType;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.util.List;

public class IntrepidConfigCollection extends IntrepidCollection {

    public IntrepidConfigCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }

    @Override
    public void collectData() {
        // The role is set before the error check, so even a device that fails SNMP is recorded as
        // Backhaul.
        device.setData(CoreDeviceData.ROLE, "Backhaul");
        if (hasSnmpError()) {
            return;
        }

        // ### Serial number
        String serialOid = null;
        // Serial columns are read at index 0 by default. Only the MNI case replaces this with the
        // smallest index of its inventory table, which may be null and then skips the serial read.
        String serialOidIndex = "0";
        String sysObjectId = snmp.findVarAsString("sysObjectID.0");

        if (sysObjectId != null) {
            switch (sysObjectId) {
                case "1.3.6.1.4.1.29612.20.2.1.2":  // Intrepid
                case "1.3.6.1.4.1.29612.20.6.1.2":
                    serialOid = "WI-LINKS-MIB-WBB::wbbOduAdmSN";
                    device.setData(CoreDeviceData.MODEL_NUMBER, "Intrepid");
                    break;
                case "1.3.6.1.4.1.29612.20.3.1.1": // Intrepid Ultra
                case "1.3.6.1.4.1.29612.20.3.1.2":
                case "1.3.6.1.4.1.29612.20.5.1.2":
                case "1.3.6.1.4.1.29612.20.6.1.1":
                    serialOid = "WI-LINKS-MIB-WBB::wbbOduAdmSN";
                    device.setData(CoreDeviceData.MODEL_NUMBER, "Intrepid Ultra");
                    break;
                case "1.3.6.1.4.1.4458.20.2.1.2":
                    serialOid = "RLSYS-MIB-MRL500::mrl500OduAdmSN";
                    device.setData(CoreDeviceData.MODEL_NUMBER, "Intrepid: Airmux-200");
                    break;
                case "1.3.6.1.4.1.2281.1.7.1":
                    serialOid = "AIDU-MIB::genEquipRfuStatusRFUSerialNumber";
                    device.setData(CoreDeviceData.MODEL_NUMBER, "Intrepid-HC");
                    break;
                case "1.3.6.1.4.1.3323.11.1.4":
                case "1.3.6.1.4.1.3323.11.1.3":
                    serialOid = "MNI-PROTEUS-AMT-MIB::mnPrInventSerialText";
                    serialOidIndex = snmp.findMinTableIndex("MNI-PROTEUS-AMT-MIB::mnPrInventTable");
                    device.setData(CoreDeviceData.MODEL_NUMBER, "Intrepid HC MX");
                    break;
                // An unrecognised or null sysObjectID sets no model and no serial column, but
                // interface and system collection below still runs.
                default:
            }
        }

        if ((serialOid != null) && (serialOidIndex != null)) {
            String radioSerialNumber = snmp.findVarAsString(serialOid + "." + serialOidIndex);
            if (radioSerialNumber != null) {
                // Quotes are removed and the result is trimmed, so AB12 followed by a space and
                // wrapped in double quotes is stored as AB12.
                radioSerialNumber = radioSerialNumber.replace("\"", "").trim();
                device.setData(CoreDeviceData.SERIAL_NUMBER, radioSerialNumber);
            }
        }

        List<NetworkInterface> networkInterfaces = getInterfaces(
                DeviceCollectionUtils.handleNetworkInterface(NetworkInterfaceHandleType.INTREPID_CONFIGURATION, device, snmpContext));
        // The raw sysObjectID is passed so that MNI devices get their ifType filter and location
        // prefixes.
        String actualMacAddress = setMacAndDescription(networkInterfaces, sysObjectId);

        // A rejected MAC leaves interfaces and system fields unset, while the model and serial
        // already stored remain.
        if (!checkMacAddress(actualMacAddress)) {
            return;
        }

        device.setData(CoreDeviceData.NETWORK_INTERFACES, networkInterfaces);
        device.setData(CoreDeviceData.TOTAL_NETWORK_INTERFACES, networkInterfaces.size());

        device.setData(CoreDeviceData.NAME, snmp.findVarAsString("sysName.0"));
        device.setData(CoreDeviceData.DEVICE_LOCATION, snmp.findVarAsString("sysLocation.0"));
        device.setData(CoreDeviceData.DESCRIPTION, snmp.findVarAsString("sysDescr.0"));
        device.setData(CoreDeviceData.DEVICE_CONTACT, snmp.findVarAsString("sysContact.0"));
    }
}
