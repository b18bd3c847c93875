package com.bytedance.game.showmaker.api.core.model;

public interface IMakerLibraryLoader {
    /** Loads the native library named libName; true when it is loaded. */
    boolean loadLibrary(String libName);
}
