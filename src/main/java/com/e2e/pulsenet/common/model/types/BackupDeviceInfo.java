/*
 * Holds the backup unit's readings behind setters only; the class declares no getters and no
 * constructor, so a fresh instance has every field null until it is set.
 */
package com.e2e.pulsenet.common.model.types;

import java.io.Serializable;

/**
 * The backup unit of a redundant Mercury access point: its IP and MAC address, and which unit is
 * active as a percentage (backupActive is 100 when the backup unit is active, 0 when the primary
 * is).
 */
public class BackupDeviceInfo implements Serializable {

    private String ipAddress;
    /**
     * Boxed Double, so an unread state can stay null rather than read as 0, which means the
     * primary is active.
     */
    private Double backupActive;
    private String macAddress;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setBackupActive(Double backupActive) {
        this.backupActive = backupActive;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
