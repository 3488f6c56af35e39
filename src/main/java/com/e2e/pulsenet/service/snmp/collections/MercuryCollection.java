package com.e2e.pulsenet.service.snmp.collections;

import com.e2e.pulsenet.common.model.MdsData;
import com.e2e.pulsenet.common.model.types.BackupDeviceInfo;
import com.e2e.stingray.snmp.collections.AbstractCollection;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles processing and housing common code for both the interval and 
 * configuration polls for MERCURY devices
 */
public abstract class MercuryCollection extends AbstractCollection {

    private static final Logger logger = LoggerFactory.getLogger(MercuryCollection.class);

    /**
     * Comments go above the named lines.
     */
    public MercuryCollection(final SnmpContext snmpContext, final SnmpFunctor snmp) {
        super(snmpContext, snmp);
    }
    /**
     * General check to see if we should update the backup device primary/backup status 
     * to reflect a failure while communicating with the device
     * 
     * @param backupExists true if a backupIP is present and is being used
     */
    protected void processSnmpError(boolean backupExists) {      
        // Only an access point with a backup address records anything here. The failed poll is
        // taken to mean the polled unit is down, so the other unit is marked active: failing on
        // the backup sets backupActive to 0 and failing on the primary sets it to 100. No MAC
        // address is stored in this case.
        logger.debug("Create Topology({}) - One or more SNMP operations errored: cancelling topology object creation",
                deviceIPAddress);
        // Determine which device has the error and what it is, 
        // (to verify which device is up and which is down)
        if (isAP && backupExists) {
            BackupDeviceInfo backupDevice = new BackupDeviceInfo();
            backupDevice.setIpAddress(backupDeviceIPAddress);
            if (isBackupDevice) {
                logger.info("Flipping to primary: failed to contact backup device");
                backupDevice.setBackupActive(0d); 
            } else {
                logger.info("Flipping to backup: failed to contact primary device");
                backupDevice.setBackupActive(100d);
            }
            device.setData(MdsData.BACKUP_DEVICE_INFO, backupDevice);
        }
    }

    /**
     * Sets the backup device information
     * 
     * @param backupExists true if a backupIP is present and is being used
     * @param lookingAtPrimary true if the polled device is the primary device
     * @param backupMACAddrKnown true if the backupMACAddress is set
     * @param actualMacAddress the actual mac address of the device
     */
    protected void setBackupDeviceInfo(boolean backupExists, boolean lookingAtPrimary, boolean backupMACAddrKnown,
            String actualMacAddress) {
        // backupActive is 100 when the polled unit is the backup and 0 when it is the primary. A
        // configured backup MAC always wins. Otherwise the observed MAC is stored only when the
        // backup was polled, because on the primary it is the primary's own address.
        if (backupExists) {
            BackupDeviceInfo backupDevice = new BackupDeviceInfo();
            backupDevice.setIpAddress(backupDeviceIPAddress);
            if (!lookingAtPrimary) {
                backupDevice.setBackupActive(100d);
                backupDevice.setMacAddress(backupMACAddrKnown ? backupDeviceMacAddress : actualMacAddress);
            } else {
                backupDevice.setBackupActive(0d);
                backupDevice.setMacAddress(backupMACAddrKnown ? backupDeviceMacAddress : null);
            }
            device.setData(MdsData.BACKUP_DEVICE_INFO, backupDevice);
        }
    }

    /**
     * Verifies whether the polled device yields the same mac address as specified in config 
     * 
     * @param primaryIP the primary IP address from the configuration
     * @param backupIP the backup IP address from the configuration
     * @param primaryMAC the primary mac address from the configuration
     * @param backupMAC the backup mac address from the configuration
     * @param isBackupActive true if the backup is currently the active device
     * @param backupMACAddrKnown true if the backupMACAddress is set
     * @param actualMacAddress the actual mac address of the device
     * 
     * @return MACAddressCheck object result of verification check
     */
    protected MACAddressCheck verifyMacAddressMatches(String primaryIP, String backupIP, String primaryMAC,
            String backupMAC, boolean isBackupActive, boolean backupMACAddrKnown, String actualMacAddress) {
        MACAddressCheck result;
        // The expected MAC follows the active role: the backup MAC when the backup is active, else
        // the primary MAC.
        String curExpectedMACAddress = isBackupActive ? backupMAC : primaryMAC;
        // An active backup with no configured MAC is accepted whatever MAC is seen, even null.
        boolean macMatches = isBackupActive && !backupMACAddrKnown ||
                        actualMacAddress != null && actualMacAddress.equals(curExpectedMACAddress);
        if (macMatches) {
            // everything is A-OK; continue on with business as usual
            result = new MACAddressCheck(true, false);
        } else if (primaryIP.equals(backupIP)) {
            // this is a special case that 1 device is present with 2 MACs; not as the result of a flip
            logger.info("Primary IP same as backup IP");
            // One IP serving two MACs: the other role's MAC is tried, and any MAC passes when the
            // backup MAC is unknown. A pass here is reported as flipped. Example: primary active,
            // config A/B, device reports B; A fails, B matches, giving (true, true).
            String alternateMACAddress = isBackupActive ? primaryMAC : backupMAC;
            macMatches = !backupMACAddrKnown
                    || actualMacAddress != null && actualMacAddress.equals(alternateMACAddress);
            result = new MACAddressCheck(macMatches, macMatches);
        } else {
            // mac addresses NOT good to go; abort device creation
            result = new MACAddressCheck(false, false);
        }
        return result;
    }

    /**
     * Holds results of verifying MAC address
     */
    protected class MACAddressCheck {
        // whether device MAC is found in backup or primary IP configuration
        final boolean matches;
        // whether the primary and backup roles are swapped
        final boolean deviceFlipped;

        /**
         * deviceFlipped is only ever true together with matches.
         */
        MACAddressCheck(boolean matches, boolean deviceFlipped) {
            this.matches = matches;
            this.deviceFlipped = deviceFlipped;
        }
    }
}
