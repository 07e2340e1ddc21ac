package com.orange.note.common.util;

import java.util.Collection;

/**
 * Null-safe checks on collections.
 */
public class CollectionUtils {

    /** True for null or an empty collection. */
    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
