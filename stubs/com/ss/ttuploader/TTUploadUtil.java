/*
 * Stand-in for the vendor's video uploader SDK (com.ss.ttuploader, not served). The SDK's native
 * part is not needed here: initInternal asks the load proxy (if one is set) for the library name
 * the SDK would load and keeps the answer.
 */
package com.ss.ttuploader;

public final class TTUploadUtil {
    private static volatile TTLibraryLoaderProxy sLoadProxy;
    private static volatile boolean sInited;

    private TTUploadUtil() {
    }

    public static void setLoadProxy(TTLibraryLoaderProxy proxy) {
        sLoadProxy = proxy;
    }

    public static void initInternal() {
        TTLibraryLoaderProxy proxy = sLoadProxy;
        sInited = proxy == null || proxy.loadLibrary("ttuploader");
    }

    public static boolean isInited() {
        return sInited;
    }
}
