/*
 * Two constants with no attached values, so only their names and order set them apart.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * A true/false value as a device MIB reports it (for example Wi-Fi station authenticated or
 * authorized).
 */
public enum BooleanEnum {

    TRUE,
    FALSE
}
