/*
 * Five states a service can report, from DISABLED through RUNNING to FAILED.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * State of one service on an Orbit radio (VPN, serial, firewall, DHCP, GPS, SSH, web and others).
 */
public enum MdsServiceStatus {

    DISABLED,
    ENABLED,
    RUNNING,
    STOPPED,
    FAILED
}
