// Stand-in for the platform: asks to run the stored change request of this name.
package com.e2e.stingray.core.data.model.changemanagement;

import java.io.Serializable;

public class ChangeRequestMessage implements Serializable {

    private String requestId;

    public String getRequestId() {
        return requestId;
    }
}
