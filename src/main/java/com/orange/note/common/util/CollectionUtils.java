package com.orange.note.common.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Empty checks and joins for collections.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isCollectionEmpty(java.util.Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /** Joins each name's values with ", " (as HTTP header values are joined). */
    public static Map<String, String> joinMapValues(Map<String, List<String>> map) {
        Map<String, String> joined = new HashMap<>();
        if (map == null) {
            return joined;
        }
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            joined.put(entry.getKey(), entry.getValue() == null ? "" : TextUtils.join(", ", entry.getValue()));
        }
        return joined;
    }
}
