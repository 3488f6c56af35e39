// Stand-in for the platform: the severity of an event.
package com.e2e.stingray.core.data.model.rule;

public enum EventSeverity {
    NORMAL, WARNING, MINOR, MAJOR, CRITICAL
}
