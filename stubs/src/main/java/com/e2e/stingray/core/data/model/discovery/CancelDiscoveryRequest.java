// Stand-in for the platform: asks to stop a running discovery.
package com.e2e.stingray.core.data.model.discovery;

import java.io.Serializable;

public class CancelDiscoveryRequest implements Serializable {

    private String requestId;

    public String getRequestId() {
        return requestId;
    }
}
