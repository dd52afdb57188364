/*
 * Throwable carrying a login dialog failure's message and numeric code; the failing URL argument
 * is not stored.
 */
package com.welvaren.net;

/**
 * 登录框错误，带错误码
 */
public class DialogError extends Throwable {
    private final int errorCode;

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
