/*
 * Serves as the shared base for Intrepid collections. It reads each interface's type, description
 * and physical address over SNMP, stores the description and address on the interface, and picks
 * one address to stand for the device. For the two sysObjectID values that isMNIDevice recognises,
 * only interfaces whose ifType is 6 may supply that address, and their descriptions get a
 * radio-location prefix.
 */
package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.service.snmp.service.MNIRadioLocationEnum;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.collections.AbstractCollection;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IntrepidCollection extends AbstractCollection {
    private static final Logger logger = LoggerFactory.getLogger(IntrepidCollection.class);

    public IntrepidCollection(SnmpContext snmpContext, SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }

    /**
     * Sets MAC address (ifPhysAddress) and description (ifDescr) on each interface
     * and returns the MAC address of the lowest-indexed interface that has one.
     */
    protected String setMacAndDescription(List<NetworkInterface> networkInterfaces, String sysObjectId) {
        String macAddress = null;
        int ifIdx = -1;

        // Outside the MNI case, type stays null, which lets every ifType qualify.
        boolean isMniDevice = isMNIDevice(sysObjectId);
        String type = isMniDevice ? "6" : null;

        for (NetworkInterface networkInterface : networkInterfaces) {
            int interfaceIdx = networkInterface.getDataAsInteger(CoreDeviceData.IF_INDEX);
            String ifType = snmp.findVarAsString("ifType." + interfaceIdx);
            String ifDescr = snmp.findVarAsString("ifDescr." + interfaceIdx);
            String ifMac = snmp.findVarAsHexString("ifPhysAddress." + interfaceIdx);

            // A candidate must be non-blank, not all zero, of the required type, and on a lower
            // ifIndex than the current pick. For example, with interface 3 at address A, interface
            // 1 all zeros and interface 2 at address B, the result is B: 1 is rejected and 2 is
            // lower than 3.
            boolean emptyAddr = StringUtils.isBlank(ifMac);
            // Set interface with the lowest index
            // Only if it has a MAC address
            if (((ifIdx == -1) || (ifIdx > interfaceIdx)) &&
                    ((type == null) || type.equals(ifType)) &&
                    !emptyAddr &&
                    !"00:00:00:00:00:00".equals(ifMac)) {
                macAddress = ifMac;
                ifIdx = interfaceIdx;
            }

            // The prefix comes from MNIRadioLocationEnum, keyed by ifIndex. An index with no entry
            // is logged at debug and keeps its plain description.
            if (isMniDevice && StringUtils.isNotBlank(ifDescr)) {
                MNIRadioLocationEnum radioLocationEnum = MNIRadioLocationEnum.getInstance(interfaceIdx);
                if (radioLocationEnum != null) {
                    ifDescr = radioLocationEnum.getRadioLocation() + ifDescr;
                } else {
                    logger.debug("Can't find the radio location about the key {}!", interfaceIdx);
                }
            }

            // Every interface gets its raw address and description, including blank or all-zero
            // addresses that were not eligible above.
            networkInterface.setData(CoreDeviceData.MAC_ADDRESS, ifMac);
            networkInterface.setData(CoreDeviceData.DESCRIPTION, ifDescr);
        }

        // The result is null when no interface qualified, and callers pass it on to
        // checkMacAddress.
        return macAddress;
    }

    protected boolean isMNIDevice(String sysObjectId) {
        return "1.3.6.1.4.1.3323.11.1.4".equals(sysObjectId) ||
                "1.3.6.1.4.1.3323.11.1.3".equals(sysObjectId);
    }
}
