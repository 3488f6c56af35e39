// Stand-in for the platform: the settings of one ping run (milliseconds).
package com.e2e.stingray.core.service.icmp;

public class ICMPParameters {

    private final int timeout;
    private final int pingDelay;
    private final int retryTimeout;
    private final int retryInterval;
    private final int retryCount;
    private final int numThreads;
    private final int pingTime;

    public ICMPParameters(int timeout, int pingDelay, int retryTimeout, int retryInterval, Integer retryCount,
            Integer numThreads, Integer pingTime) {
        this.timeout = timeout;
        this.pingDelay = pingDelay;
        this.retryTimeout = retryTimeout;
        this.retryInterval = retryInterval;
        this.retryCount = retryCount == null ? 0 : retryCount;
        this.numThreads = numThreads == null ? 1 : numThreads;
        this.pingTime = pingTime == null ? 0 : pingTime;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getPingDelay() {
        return pingDelay;
    }

    public int getRetryTimeout() {
        return retryTimeout;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getNumThreads() {
        return numThreads;
    }

    public int getPingTime() {
        return pingTime;
    }
}
