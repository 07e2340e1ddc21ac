/*
 * Carries either a value or a Throwable from one operation, plus an int type that stays 0 until
 * setType is called.
 */
package com.orange.note.common.arch;

public class Result2<T> {
    private final Throwable error;
    private final T data;
    private int type;
    public Result2(Throwable error, T data) {
        this.error = error;
        this.data = data;
    }

    public static <T> Result2<T> failure(Throwable throwable) {
        return new Result2<>(throwable, null);
    }

    /**
     * success(null) and failure(null) both leave error and data null, so callers should test error
     * first.
     */
    public static <T> Result2<T> success(T data) {
        return new Result2<>(null, data);
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }

    public T data() {
        return data;
    }

    public Throwable error() {
        return error;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
