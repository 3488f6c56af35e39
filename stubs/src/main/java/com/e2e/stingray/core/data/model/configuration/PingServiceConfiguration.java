// Stand-in for the platform: the stored ping service settings.
package com.e2e.stingray.core.data.model.configuration;

import java.io.Serializable;

public class PingServiceConfiguration implements Serializable {

    private Integer numThreads;

    public Integer getNumThreads() {
        return numThreads;
    }
}
