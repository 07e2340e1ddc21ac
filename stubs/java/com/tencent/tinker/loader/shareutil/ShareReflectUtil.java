/*
 * Stand-in for Tinker's ShareReflectUtil (not served by any registry): plain reflection helpers.
 */
package com.tencent.tinker.loader.shareutil;

import android.content.Context;

import java.lang.reflect.Field;

public final class ShareReflectUtil {

    private ShareReflectUtil() {
    }

    /** The named field, declared by the class or one of its superclasses, made accessible. */
    public static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + clazz);
    }

    /** The process's ActivityThread, or null if it cannot be had. */
    public static Object getActivityThread(Context context, Class<?> activityThreadClass) {
        try {
            return activityThreadClass.getMethod("currentActivityThread").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
