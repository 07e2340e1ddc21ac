/*
 * Unchecked exception thrown when initialization detects an attached debugger.
 */
package com.orange.note.security;

class DebuggerConnectedException extends RuntimeException {
    DebuggerConnectedException(String reason) {
        super(reason);
    }
}
