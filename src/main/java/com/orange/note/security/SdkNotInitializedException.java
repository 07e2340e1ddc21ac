/*
 * Unchecked exception for use before init or a failed image setup.
 */
package com.orange.note.security;

class SdkNotInitializedException extends RuntimeException {
    public SdkNotInitializedException(String s) {
        super(s);
    }
}
