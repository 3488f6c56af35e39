// Stand-in for the platform: an endpoint behind a remote radio, as an access point reports it.
package com.e2e.stingray.snmp.model;

import java.io.Serializable;
import java.util.Objects;

public class EndpointEntry implements Serializable {

    private final String ipAddress;
    private final String macAddress;
    private final String remoteIpAddress;
    private final String remoteMacAddress;

    public EndpointEntry(String ipAddress, String macAddress, String remoteIpAddress, String remoteMacAddress) {
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        this.remoteIpAddress = remoteIpAddress;
        this.remoteMacAddress = remoteMacAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getRemoteIpAddress() {
        return remoteIpAddress;
    }

    public String getRemoteMacAddress() {
        return remoteMacAddress;
    }

    /**
     * An entry is the endpoint: equal by its own address and MAC, whichever remote reported it.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EndpointEntry)) {
            return false;
        }
        EndpointEntry other = (EndpointEntry) o;
        return Objects.equals(ipAddress, other.ipAddress) && Objects.equals(macAddress, other.macAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ipAddress, macAddress);
    }

    @Override
    public String toString() {
        return "EndpointEntry[" + ipAddress + ", " + macAddress + " via " + remoteIpAddress + "/" + remoteMacAddress + "]";
    }
}
