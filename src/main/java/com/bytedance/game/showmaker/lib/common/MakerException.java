/*
 * Checked exception that carries a MakerError with an optional cause. The wrap methods return an
 * existing MakerException unchanged; otherwise they build a new one whose error holds the given
 * code, or -1 when none is given, and the throwable's toString as its message.
 */
package com.bytedance.game.showmaker.lib.common;

import com.bytedance.game.showmaker.api.core.model.MakerError;

public class MakerException extends Exception {
    public MakerError error;

    public MakerException(MakerError error) {
        this(error, null);
    }

    public MakerException(Throwable throwable) {
        this(new MakerError(-1, throwable.toString()), throwable);
    }

    public MakerException(MakerError error, Throwable throwable) {
        super(throwable);
        this.error = error;
    }

    public static MakerException wrap(Throwable throwable) {
        if (throwable instanceof MakerException) {
            return (MakerException) throwable;
        } else {
            return new MakerException(throwable);
        }
    }

    /**
     * An existing MakerException keeps its own error code, so the given code applies only to new
     * wraps.
     */
    public static MakerException wrap(Throwable throwable, int code) {
        if (throwable instanceof MakerException) {
            return (MakerException) throwable;
        } else {
            return new MakerException(new MakerError(code, throwable.toString()), throwable);
        }
    }

    @Override
    public String toString() {
        // The message comes from the cause when one was given, since the constructors pass only
        // the cause to the superclass.
        return "MakerException{" +
                "message='" + getMessage() + '\'' +
                ", makerError=" + error +
                '}';
    }
}
