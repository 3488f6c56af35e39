// Stand-in for the platform: the stored ICMP settings (milliseconds).
package com.e2e.stingray.core.data.model.configuration;

import java.io.Serializable;

public class IcmpConfiguration implements Serializable {

    private Long timeout;
    private Long pingDelay;
    private Long retryTimeout;
    private Long retryInterval;
    private Integer retryCount;
    private Integer pingTime;

    public Long getTimeout() {
        return timeout;
    }

    public Long getPingDelay() {
        return pingDelay;
    }

    public Long getRetryTimeout() {
        return retryTimeout;
    }

    public Long getRetryInterval() {
        return retryInterval;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public Integer getPingTime() {
        return pingTime;
    }
}
