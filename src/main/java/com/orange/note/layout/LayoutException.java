/*
 * Checked exception that carries only a message, for form-related errors.
 */
package com.orange.note.layout;

/**
 * 表单相关Exception
 */
public class LayoutException extends Exception {
    public LayoutException(String message) {
        super(message);
    }
}
