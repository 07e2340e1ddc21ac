/*
 * A process-wide singleton map hands objects between callers by key. take returns the stored value
 * and removes it, so each put is read at most once, and a missing key gives null. The cast to T is
 * unchecked.
 */
package com.orange.note.common.action;

import java.util.HashMap;
import java.util.Map;

public class TempStore {
    private static volatile TempStore instance;
    private final Map<String, Object> cache = new HashMap<>();

    public static TempStore getInstance() {
        if (instance == null) {
            synchronized (TempStore.class) {
                if (instance == null) {
                    instance = new TempStore();
                }
            }
        }
        return instance;
    }

    public <T> T take(String key) {
        Object value = cache.get(key);
        cache.remove(key);
        return (T) value;
    }

    public <T> void put(String key, T value) {
        cache.put(key, value);
    }

}
