/*
 * Holds one immutable SDK error result: a top-level code and message, a lower layer's code and
 * message, and optional extra text. Success means a top-level code of 0.
 */
package com.bytedance.ttgame.base;

/** An SDK error: the SDK's code and message and, when a lower layer failed, its code and message. */
public class GSDKError {
    private final int code;
    private final String message;
    private final int extraErrorCode;
    private final String extraErrorMessage;
    private final String additionalInfo;

    /**
     * With no lower-layer detail, the extra code and message repeat the main ones, so
     * getExtraErrorCode returns the main code; for a success it returns 0.
     */
    public GSDKError(int code, String message) {
        this(code, message, code, message, null);
    }

    public GSDKError(int code, String message, int extraErrorCode, String extraErrorMessage) {
        this(code, message, extraErrorCode, extraErrorMessage, null);
    }

    public GSDKError(int code, String message, int extraErrorCode, String extraErrorMessage, String additionalInfo) {
        this.code = code;
        this.message = message;
        this.extraErrorCode = extraErrorCode;
        this.extraErrorMessage = extraErrorMessage;
        this.additionalInfo = additionalInfo;
    }

    /**
     * Checks only the top-level code; a non-zero extra code still counts as success when code is
     * 0.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getExtraErrorCode() {
        return extraErrorCode;
    }

    public String getExtraErrorMessage() {
        return extraErrorMessage;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    @Override
    public String toString() {
        return "GSDKError{code=" + code + ", message=" + message + ", extraErrorCode=" + extraErrorCode
                + ", extraErrorMessage=" + extraErrorMessage + ", additionalInfo=" + additionalInfo + "}";
    }
}
