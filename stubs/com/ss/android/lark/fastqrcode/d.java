// Stand-in for the Lark fast-QR-code library's scan settings (com.ss.android.lark.fastqrcode.d).
package com.ss.android.lark.fastqrcode;

/** Scan settings read by the scanner {@link b} at each frame. */
public final class d {
    /** Binarize frames block by block (zxing's HybridBinarizer) instead of with one global histogram. */
    public static boolean sIsUseBlockOptimization;
    /** Also try each frame turned by 90 degrees (codes held sideways to the camera). */
    public static boolean sIsSupportRotation;

    private d() {
    }
}
