// Stand-in for the platform: asks to run the stored device backup request with this id.
package com.e2e.stingray.core.data.model.backup;

import java.io.Serializable;

public class DeviceBackupMessage implements Serializable {

    private String requestId;

    public String getRequestId() {
        return requestId;
    }
}
