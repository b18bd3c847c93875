/*
 * Loads native libraries for the IMakerLibraryLoader contract, preferring a loader obtained from
 * ReplayManager and falling back to System.loadLibrary, and reports whether either route
 * succeeded.
 */
package com.bytedance.ttgame.module.screenrecord;

import com.bytedance.game.showmaker.api.core.model.IMakerLibraryLoader;
import com.bytedance.ttgame.module.screenrecord.api.common.ILibraryLoader;
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager;

public class ShowMakerLibLoader implements IMakerLibraryLoader {
    private volatile ILibraryLoader mLibsLoader;

    /**
     * The injected loader is fetched on the first call and then loads every library; without one
     * the caller falls back to System.loadLibrary.
     */
    private synchronized boolean loadByInject(String libName){
        try{
            // The lookup repeats on each call until it yields a non-null loader, after which the
            // cached one is reused.
            if(mLibsLoader == null){
                mLibsLoader = (ILibraryLoader) ReplayManager.INSTANCE.getLibraryLoader();
            }
            if(mLibsLoader != null){
                mLibsLoader.loadLibrary(libName);
                // Success is assumed unless the injected loader throws; an exception is printed
                // and turns into the fallback.
                return true;
            }
        }catch (Throwable t){
            t.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean loadLibrary(String libName) {
        if(loadByInject(libName)){
            return true;
        }
        try {
            // Reached both when no loader is available and when it threw, so the same library may
            // be attempted twice.
            System.loadLibrary(libName);
            return true;
        }
        catch (Throwable t){
            return false;
        }
    }
}
