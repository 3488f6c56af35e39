// Stand-in for the platform: the kind of change a database event reports.
package com.e2e.stingray.core.data.model.db;

public enum DbOperation {
    INSERT, UPDATE, DELETE
}
