// Stand-in for the platform: list checks.
package com.e2e.stingray.common.util;

import java.util.Collection;

public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isNullOrEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotNullAndNotEmpty(Collection<?> list) {
        return !isNullOrEmpty(list);
    }
}
