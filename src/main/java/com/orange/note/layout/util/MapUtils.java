/*
 * Each check answers true for null as well as for empty, so a caller needs no separate null test.
 * The map checks go through isMapEmpty, and the list and set checks through isCollectionEmpty.
 */
package com.orange.note.layout.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Null-or-empty checks for the form's maps, lists, sets and arrays.
 */
public final class MapUtils {

    private MapUtils() {
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return isMapEmpty(map);
    }

    /**
     * An array of length 0 counts as empty; its elements, null or not, are not looked at.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isListEmpty(List<?> list) {
        return isCollectionEmpty(list);
    }

    public static boolean isSetEmpty(Set<?> set) {
        return isCollectionEmpty(set);
    }

    private static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
