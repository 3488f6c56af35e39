/*
 * Logins are checked against local accounts or against a RADIUS server.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Where user logins are checked.
 */
public enum MdsUserAuthMethod {

    LOCAL,
    RADIUS
}
