/*
 * Adds nothing to DeviceObject except its own type and a no-argument constructor, so every setting
 * is stored and read through the inherited device data.
 */
package com.e2e.pulsenet.common.model.types;

import com.e2e.stingray.core.data.model.device.DeviceObject;

/**
 * Access and authentication settings of an MDS radio (telnet, SSH, web interface and user and
 * device authentication), held as device data.
 */
public class MdsSecurityInfo extends DeviceObject {

    public MdsSecurityInfo() {
        super();
    }
}
