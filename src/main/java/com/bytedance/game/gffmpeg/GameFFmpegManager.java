/*
 * Loads the native FFmpeg libraries, either through a caller-supplied ILibraryLoader or through
 * System.loadLibrary, and reports whether loading succeeded. setLibraryLoader must run before
 * loadLibrary for the custom loader to be used.
 */
package com.bytedance.game.gffmpeg;

import android.util.Log;

public class GameFFmpegManager {

    private static final String TAG = "GameFFmpegManager";
    private static volatile ILibraryLoader sLibraryLoader;
    private static volatile boolean sIsLibraryLoaded = false;

    public static synchronized boolean loadLibrary() {
        boolean loadSuc = false;

        if (sLibraryLoader != null) {
            // The non-short-circuit & attempts every library even after one fails, and the result
            // is true only when all six load.
            loadSuc = sLibraryLoader.loadLibrary("avutil")
                    & sLibraryLoader.loadLibrary("swresample")
                    & sLibraryLoader.loadLibrary("avcodec")
                    & sLibraryLoader.loadLibrary("avfilter")
                    & sLibraryLoader.loadLibrary("avformat")
                    & sLibraryLoader.loadLibrary("ffmpeg-cmd");
            if (!loadSuc) {
                Log.e(TAG, "GameFFmpegManager ffmpeg-cmd with custom loader failed");
            }
            Log.d(TAG, "GameFFmpegManager use custom loader");
        } else {
            // The default path loads only ffmpeg-cmd; any Throwable is logged and yields false.
            try {
                System.loadLibrary("ffmpeg-cmd");
                loadSuc = true;
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(TAG, "loadlibrary ffmpeg-cmd failed:" + e.getMessage());
            }
            Log.d(TAG, "GameFFmpegManager use default loader");
        }
        return loadSuc;
    }

    public static synchronized void setLibraryLoader(ILibraryLoader loader) {
        sLibraryLoader = loader;
    }
}
