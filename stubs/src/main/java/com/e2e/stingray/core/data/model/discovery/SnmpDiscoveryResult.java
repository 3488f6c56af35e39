// Stand-in for the platform: the progress and outcome of one discovery request.
package com.e2e.stingray.core.data.model.discovery;

import com.e2e.stingray.core.data.model.device.Device;

import java.util.ArrayList;
import java.util.List;

public class SnmpDiscoveryResult extends DiscoveryResult {

    private String requestId;
    private List<String> eligibleDevices;
    private List<String> ineligibleDevices;
    private List<Device> devices = new ArrayList<>();
    private double icmpProgress;
    private double snmpProgress;
    private int eligibleDeviceCount;
    private boolean complete;

    public SnmpDiscoveryResult() {
    }

    public SnmpDiscoveryResult(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<String> getEligibleDevices() {
        return eligibleDevices;
    }

    public void setEligibleDevices(List<String> eligibleDevices) {
        this.eligibleDevices = eligibleDevices;
    }

    public List<String> getIneligibleDevices() {
        return ineligibleDevices;
    }

    public void setIneligibleDevices(List<String> ineligibleDevices) {
        this.ineligibleDevices = ineligibleDevices;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public double getIcmpProgress() {
        return icmpProgress;
    }

    public void setIcmpProgress(double icmpProgress) {
        this.icmpProgress = icmpProgress;
    }

    public double getSnmpProgress() {
        return snmpProgress;
    }

    public void setSnmpProgress(double snmpProgress) {
        this.snmpProgress = snmpProgress;
    }

    public int getEligibleDeviceCount() {
        return eligibleDeviceCount;
    }

    public void setEligibleDeviceCount(int eligibleDeviceCount) {
        this.eligibleDeviceCount = eligibleDeviceCount;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
