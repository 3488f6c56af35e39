// Stand-in for the platform: whether a platform service runs.
package com.e2e.stingray.core.data.model.service;

public enum ServiceStatus {
    RUNNING, NOT_RUNNING
}
