// Stand-in for the platform: the ping result of one host.
package com.e2e.stingray.core.service.icmp;

public class ICMPContext {

    private final String hostAddress;
    private final boolean reachableByIcmp;
    private final Long icmpResponseTime;
    private final Exception exception;

    public ICMPContext(String hostAddress, boolean reachableByIcmp, Long icmpResponseTime, Exception exception) {
        this.hostAddress = hostAddress;
        this.reachableByIcmp = reachableByIcmp;
        this.icmpResponseTime = icmpResponseTime;
        this.exception = exception;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public boolean isReachableByIcmp() {
        return reachableByIcmp;
    }

    public Long getIcmpResponseTime() {
        return icmpResponseTime;
    }

    public Exception getException() {
        return exception;
    }
}
