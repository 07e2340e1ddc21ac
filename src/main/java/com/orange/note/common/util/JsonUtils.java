/*
 * Both calls go through one static Gson instance with default settings, reused for every
 * conversion.
 */
package com.orange.note.common.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON to objects with Gson.
 */
public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
