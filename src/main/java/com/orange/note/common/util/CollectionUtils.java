/*
 * Every check returns true for null as well as for an empty container, so callers need no separate
 * null test. The header join keeps keys in the source map's iteration order.
 */
package com.orange.note.common.util;

import android.text.TextUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Null-or-empty checks for collections, maps and arrays, and the joining of multi-valued headers.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return isCollectionEmpty(collection);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isIntArrayEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Each key's values joined with ", ", as one header line carries them.
     */
    public static Map<String, String> joinMapValues(Map<String, List<String>> map) {
        Map<String, String> joined = new LinkedHashMap<>();
        // A null map gives an empty map rather than null, so callers can iterate the result
        // directly.
        if (map == null) {
            return joined;
        }
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            // The key is kept even when its list is null and then maps to ""; a list [gzip, br]
            // becomes "gzip, br".
            joined.put(entry.getKey(), entry.getValue() == null ? "" : TextUtils.join(", ", entry.getValue()));
        }
        return joined;
    }
}
