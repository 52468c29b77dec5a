package com.calnonia.core.http;

/**
 * A failed request: no connection, a timeout, or an HTTP status other than 2xx (then
 * {@link #getErrorCode()} holds the status).
 */
public class HTTPException extends Exception {
    private int errorCode;

    public HTTPException(String message) {
        super(message);
    }

    public HTTPException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public HTTPException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
