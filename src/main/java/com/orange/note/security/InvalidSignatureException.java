/*
 * Unchecked exception thrown when initialization finds no matching signing certificate.
 */
package com.orange.note.security;

class InvalidSignatureException extends RuntimeException {
    InvalidSignatureException(String msg) {
        super(msg);
    }
}
