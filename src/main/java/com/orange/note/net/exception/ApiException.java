/*
 * Unchecked error carrying a server response's non-zero error code, its message and an optional
 * payload. The response checkers throw it, and the message also becomes the exception message.
 */
package com.orange.note.net.exception;

public class ApiException extends RuntimeException {

    public Object content;
    public int errCode;
    public String errMsg;

    public ApiException(int errCode, String errMsg, Object content) {
        super(errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.content = content;
    }

    /**
     * In this form the content field stays null.
     */
    public ApiException(int errCode, String errMsg) {
        super(errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

}
