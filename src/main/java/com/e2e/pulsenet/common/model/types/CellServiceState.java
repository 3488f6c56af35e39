/*
 * Four service levels, listed from no service up to full service.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Level of service the cell modem currently gets from the network.
 */
public enum CellServiceState {

    NO_SERVICE,
    SEARCHING,
    LIMITED_SERVICE,
    FULL_SERVICE
}
