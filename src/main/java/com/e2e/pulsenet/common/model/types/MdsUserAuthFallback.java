/*
 * Never fall back, fall back when the server is unreachable, or fall back on a reject as well.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * When user login falls back from the remote server to local accounts.
 */
public enum MdsUserAuthFallback {

    NONE,
    UNREACHABLE,
    UNREACHABLE_OR_REJECT
}
