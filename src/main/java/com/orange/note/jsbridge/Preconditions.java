/*
 * Returns the argument unchanged, or throws IllegalArgumentException when it is null.
 */
package com.orange.note.jsbridge;

class Preconditions {
    static <T> T checkNotNull(T reference) {
        if(reference == null) {
            throw new IllegalArgumentException("parameter is null");
        } else {
            return reference;
        }
    }
}
