/*
 * Result code with messages; code 0 means success and equality looks only at the code.
 */
package com.bytedance.game.showmaker.api.core.model;

public class MakerError {

    /**
     * Zero is what isSuccess treats as success; any other value counts as failure.
     */
    public int code;
    // 大概内容
    public String message;
    // 底层的错误码
    public int extraErrorCode;
    // 底层的错误内容
    public String extraErrorMessage;
    // 额外补充信息，比如网络、磁盘信息等
    public String additionalInfo;

    public static MakerError createSuccess(String additionalInfo) {
        return new MakerError(0, "success", 0, "", additionalInfo);
    }

    /**
     * Leaves extraErrorCode at its default 0, and every string empty rather than null.
     */
    public MakerError() {
        this.code = 0;
        this.message = "";
        this.extraErrorMessage = "";
        this.additionalInfo = "";
    }

    public MakerError(int errorCode) {
        this.code = errorCode;
        this.message = "";
        this.extraErrorMessage = "";
        this.additionalInfo = "";
    }

    public MakerError(int code, String message) {
        this.code = code;
        this.message = message;
        this.extraErrorMessage = "";
        this.additionalInfo = "";
    }

    /**
     * Chains to the two-argument constructor, so additionalInfo ends up empty, not null.
     */
    public MakerError(int code, String message, int extraErrorCode, String extraErrorMessage) {
        this(code, message);
        this.extraErrorCode = extraErrorCode;
        this.extraErrorMessage = extraErrorMessage;
    }

    /**
     * Stores every argument as given, so null strings pass straight through; createSuccess uses
     * this form.
     */
    public MakerError(int code, String message, int extraErrorCode, String extraErrorMessage, String additionalInfo) {
        this.code = code;
        this.message = message;
        this.extraErrorCode = extraErrorCode;
        this.extraErrorMessage = extraErrorMessage;
        this.additionalInfo = additionalInfo;
    }

    @Override
    public String toString() {
        return "MakerError{" +
                "errorCode=" + code +
                ", errorMessage='" + message + '\'' +
                ", extraError=" + extraErrorCode +
                ", extraMessage='" + extraErrorMessage + '\'' +
                ", additionalInfo='" + additionalInfo + '\'' +
                '}';
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MakerError)) return false;

        MakerError that = (MakerError) o;

        return code == that.code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    /**
     * Shared success instance with code 0 and message "success"; its extra message and additional
     * info are empty.
     */
    public static final MakerError SUCCESS = new MakerError(0, "success");
}
