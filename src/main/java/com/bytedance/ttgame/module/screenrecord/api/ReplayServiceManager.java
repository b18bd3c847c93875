/*
 * Gives static entry points that look up service implementations by class name and forward calls
 * to them. Each public wrapper resolves IReplayIndieService through getService. If the lookup
 * fails it logs an error and does nothing; otherwise it passes its arguments through unchanged.
 * getService maps a requested interface to an implementation class name, and getImpl loads that
 * class once, preferring an instance ModuleManager has already created, and caches it in a shared
 * map. Callers get null for unknown interfaces and for classes that fail to load.
 */
package com.bytedance.ttgame.module.screenrecord.api;

import android.util.Log;

import com.bytedance.ttgame.library.module_manager.ModuleManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReplayServiceManager {
    public static final String TAG = "ReplayServiceManager";

    /**
     * Maps implementation class name to instance and is shared by all lookups. It is read and
     * written only inside the synchronized getImpl, so concurrent first calls create at most one
     * instance per name. Failures are never stored, so a missing class is retried and warned about
     * on every call.
     */
    private static final Map managerMap = new HashMap();

    /**
     * When the implementation cannot be loaded this only logs, and cb is never invoked, so a
     * caller waiting on it gets no result.
     */
    public static void init(ReplayConfig replayConfig, IIndieCallback<String> cb) {
        IReplayIndieService replayService = ReplayServiceManager.getService(IReplayIndieService.class);
        if (replayService == null) {
            Log.e(TAG, "config: IReplayIndieService not found!");
        } else {
            replayService.init(replayConfig, cb);
        }
    }

    public static void setDebug(boolean isDebug) {
        IReplayIndieService replayService = ReplayServiceManager.getService(IReplayIndieService.class);
        if (replayService == null) {
            Log.e(TAG, "setDebug: IReplayIndieService not found!");
        } else {
            replayService.setDebug(isDebug);
        }
    }

    public static void setSandbox(boolean useSandbox) {
        IReplayIndieService replayService = ReplayServiceManager.getService(IReplayIndieService.class);
        if (replayService == null) {
            Log.e(TAG, "setSandbox: IReplayIndieService not found!");
        } else {
            replayService.setSandbox(useSandbox);
        }
    }

    public static void updateAccessToken(String token) {
        IReplayIndieService replayService = ReplayServiceManager.getService(IReplayIndieService.class);
        if (replayService == null) {
            Log.e(TAG, "updateAccessToken: IReplayIndieService not found!");
        } else {
            replayService.updateAccessToken(token);
        }
    }

    public static void updateRegion(int region) {
        IReplayIndieService replayService = ReplayServiceManager.getService(IReplayIndieService.class);
        if (replayService == null) {
            Log.e(TAG, "updateRegion: IReplayIndieService not found!");
        } else {
            replayService.updateRegion(region);
        }
    }

    public static void setTokenInvalidCallback(TokenInvalidCallback cb) {
        IReplayIndieService replayService = ReplayServiceManager.getService(IReplayIndieService.class);
        if (replayService == null) {
            Log.e(TAG, "setTokenInvalidCallback: IReplayIndieService not found!");
        } else {
            replayService.setTokenInvalidCallback(cb);
        }
    }

    public static void monitorEvent(String name, JSONObject metric, JSONObject category, JSONObject extra) {
        IReplayIndieService replayService = ReplayServiceManager.getService(IReplayIndieService.class);
        if (replayService == null) {
            Log.e(TAG, "monitorEvent: IReplayIndieService not found!");
        } else {
            replayService.monitorEvent(name, metric, category, extra);
        }
    }

    /**
     * Only IReplayIndieService is matched by class identity; the other cases compare canonical
     * names, so callers can ask for interfaces this class does not import. Several names map to
     * one implementation: IRecordProcessService and IIndieProcessService both resolve to
     * RecordProcessService, and because getImpl caches by implementation name, both receive the
     * same instance. The cast to T is unchecked here, so a mismatched implementation fails only
     * where the caller uses the result.
     */
    public static <T> T getService(Class<T> clz) {
        if (clz == IReplayIndieService.class) {
            return (T) getImpl("com.bytedance.ttgame.module.screenrecord.ReplayIndieService");
        } else if ("com.bytedance.ttgame.module.screenrecord.api.IRecordService".equals(clz.getCanonicalName())) {
            return (T) getImpl("com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2");
        } else if ("com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService".equals(clz.getCanonicalName())
                || "com.bytedance.ttgame.module.screenrecord.api.IIndieProcessService".equals(clz.getCanonicalName())) {
            return (T) getImpl("com.bytedance.ttgame.module.screenrecord.process.RecordProcessService");
        } else if ("com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService".equals(clz.getCanonicalName())
                || "com.bytedance.ttgame.module.screenrecord.api.IIndieSimpleService".equals(clz.getCanonicalName())) {
            return (T) getImpl("com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService");
        } else if ("com.bytedance.ttgame.module.screenrecord.api.IReplayShareService".equals(clz.getCanonicalName())) {
            return (T) getImpl("com.bytedance.ttgame.module.screenrecord.ReplayShareService");
        } else if ("com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService".equals(clz.getCanonicalName())) {
            return (T) getImpl("com.bytedance.ttgame.module.screenrecord.ReplayDownloadService");
        } else if ("com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService".equals(clz.getCanonicalName())) {
            return (T) getImpl("com.bytedance.ttgame.module.screenrecord.process.local.VEVideoEditorService");
        } else if ("com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService".equals(clz.getCanonicalName())
                || "com.bytedance.ttgame.module.screenrecord.api.IIndieCloudService".equals(clz.getCanonicalName())) {
            return (T) getImpl("com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService");
        } else if ("com.bytedance.ttgame.module.screenrecord.api.watermark.IWatermarkService".equals(clz.getCanonicalName())) {
            return (T) getImpl("com.bytedance.ttgame.module.screenrecord.impl.watermark.WatermarkService");
        }
        // Unrecognised interfaces yield null, which every wrapper above treats as not found.
        return null;
    }

    private static synchronized Object getImpl(String className) {
        // A cache hit returns the same instance for that name on every later call.
        if (managerMap.containsKey(className)) {
            return managerMap.get(className);
        }
        Object impl = null;
        try {
            // Loading the class first means a missing class throws here and lands in the catch
            // before ModuleManager is asked for an instance.
            Class clz = Class.forName(className);
            // After the GSDK's start its services are the ones that start initialised.
            impl = ModuleManager.INSTANCE.getCreatedService(className);
            // If ModuleManager has no created instance, a new one is made through the no-argument
            // constructor; a class without an accessible one throws, and the catch below turns
            // that into null.
            if (impl == null) {
                impl = clz.newInstance();
            }
            managerMap.put(className, impl);
        } catch (Throwable t) {
            Log.w(TAG, "getImpl: " + className + " not found!");
        }
        return impl;
    }
}
