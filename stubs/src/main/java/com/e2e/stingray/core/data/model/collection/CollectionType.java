// Stand-in for the platform: the kind of data a collection gathers.
package com.e2e.stingray.core.data.model.collection;

public enum CollectionType {
    CONFIGURATION, PERFORMANCE
}
