package com.bytedance.ttgame.record.video.base;

/** Loads the recorder's native libraries, through the host's loader when one is set. */
public final class LibsLoader {
    public static Interface sLibraryLoader;

    private LibsLoader() {
    }

    public static boolean loadLibrary(String name) {
        Interface loader = sLibraryLoader;
        if (loader != null) {
            return loader.loadLibrary(name);
        }
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public interface Interface {
        boolean loadLibrary(String name);
    }
}
