package com.orange.note.common.arch;

/**
 * The older modules' name for Result2, with their factory names (success/error).
 */
public class Resource<T> extends Result2<T> {

    public Resource(Throwable error, T data) {
        super(error, data);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(null, data);
    }

    public static <T> Resource<T> error(Throwable throwable) {
        return new Resource<>(throwable, null);
    }
}
