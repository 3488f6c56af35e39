/*
 * Adds nothing to DeviceObject except its own type and a constructor that takes an id, which it
 * passes straight to super.
 */
package com.e2e.pulsenet.common.model.types;

import com.e2e.stingray.core.data.model.device.DeviceObject;

/**
 * One serial port of an Orbit radio's terminal server, with its settings and traffic counters
 * held as device data.
 */
public class SerialPort extends DeviceObject {

    public SerialPort(String id) {
        super(id);
    }
}
