/*
 * Four transmit slots, numbered one to four.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Transmit time slots used by a TD220 radio.
 */
public enum TdTxSlots {

    SLOT_1,
    SLOT_2,
    SLOT_3,
    SLOT_4
}
