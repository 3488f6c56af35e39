/*
 * The constructor sets the four fields once and the getters only read them. There are no setters,
 * so nothing in the class changes an instance after it is built. The constructor does no checks,
 * so any field may be null.
 */
package com.e2e.pulsenet.service.snmp.model;

import java.io.Serializable;

/**
 * A remote found during discovery behind an access point, with the identity and contact details
 * that are copied onto the remote's device.
 */
public class DiscoveryRemote implements Serializable {

    private String serialNumber;
    private String name;
    private String owner;
    private String location;

    public DiscoveryRemote(String serialNumber, String name, String owner, String location) {
        this.serialNumber = serialNumber;
        this.name = name;
        this.owner = owner;
        this.location = location;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getLocation() {
        return location;
    }
}
