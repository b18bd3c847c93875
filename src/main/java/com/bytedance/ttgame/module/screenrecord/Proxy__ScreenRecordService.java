/*
 * Forwards each IScreenRecordService call unchanged to the one ScreenRecordService held in proxy.
 * Each call is bracketed by onProxyApiEnter before it and onProxyApiExit after it, both on that
 * service's moduleApiMonitor. Both monitor calls receive the same six values: a fixed module key
 * string, the interface and implementation class names, the method name, the declared parameter
 * type names in argument order, and the declared return type name. Methods with a result keep it
 * in a local, so the exit event is sent before the value goes back to the caller. No call uses
 * try/finally, so when the delegate throws, the exception reaches the caller and only the enter
 * event has been sent.
 */
package com.bytedance.ttgame.module.screenrecord;

import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService;

/**
 * Wraps ScreenRecordService and reports every interface call to moduleApiMonitor on entry and exit.
 */
public class Proxy__ScreenRecordService implements IScreenRecordService {
    /**
     * The one ScreenRecordService that every method forwards to and whose moduleApiMonitor
     * receives the events; it is assigned only in the constructor.
     */
    private ScreenRecordService proxy;

    /**
     * Each wrapper builds its own ScreenRecordService, so two wrappers forward to two separate
     * service instances.
     */
    public Proxy__ScreenRecordService() {
        proxy = new ScreenRecordService();
    }

    /**
     * Calls on the returned instance bypass the monitor events.
     */
    public IScreenRecordService getProxy() {
        // Returns the instance created in the constructor, the same one on every call, typed only
        // as the interface.
        return proxy;
    }

    /**
     * The parameter type is reported as the declared "android.content.Context" and not as the
     * runtime class of p0, which is passed through untouched.
     */
    @Override
    public void init(android.content.Context p0) {
        // These names are string literals, not read by reflection, so renaming or re-typing a
        // method in ScreenRecordService means editing the strings by hand in both the enter and
        // the exit call to keep them matching.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "init", new String[]{"android.content.Context"}, "void");
        proxy.init(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "init", new String[]{"android.content.Context"}, "void");
    }

    /**
     * The boolean is captured before the exit event and returned after it; the monitor gets only
     * names, never the argument or the result.
     */
    @Override
    public boolean isSupported(android.app.Activity p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "isSupported", new String[]{"android.app.Activity"}, "boolean");
        boolean result = proxy.isSupported(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "isSupported", new String[]{"android.app.Activity"}, "boolean");
        return result;
    }

    /**
     * The delegate's int is returned exactly as produced, with no range check or mapping here, and
     * the return type is reported by its primitive name "int".
     */
    @Override
    public int isSupportedDetail(android.app.Activity p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "isSupportedDetail", new String[]{"android.app.Activity"}, "int");
        int result = proxy.isSupportedDetail(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "isSupportedDetail", new String[]{"android.app.Activity"}, "int");
        return result;
    }

    /**
     * With no arguments, an empty String array is passed as the parameter type list to both
     * monitor calls.
     */
    @Override
    public boolean isSupportInnerRecord() {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "isSupportInnerRecord", new String[]{}, "boolean");
        boolean result = proxy.isSupportInnerRecord();
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "isSupportInnerRecord", new String[]{}, "boolean");
        return result;
    }

    /**
     * The class-name string, null included, reaches the delegate as is, because this wrapper does
     * no validation of its own.
     */
    @Override
    public void setLibLoaderClassName(java.lang.String p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "setLibLoaderClassName", new String[]{"java.lang.String"}, "void");
        proxy.setLibLoaderClassName(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "setLibLoaderClassName", new String[]{"java.lang.String"}, "void");
    }

    /**
     * Each forwarded call allocates two fresh parameter type arrays, one for the enter event and
     * one for the exit event.
     */
    @Override
    public boolean enableAudioRealTime(android.content.Context p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "enableAudioRealTime", new String[]{"android.content.Context"}, "boolean");
        boolean result = proxy.enableAudioRealTime(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "enableAudioRealTime", new String[]{"android.content.Context"}, "boolean");
        return result;
    }

    /**
     * No call id is passed, so enter and exit carry identical arguments and can only be paired by
     * these names.
     */
    @Override
    public boolean isAudioHookEnable(android.content.Context p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "isAudioHookEnable", new String[]{"android.content.Context"}, "boolean");
        boolean result = proxy.isAudioHookEnable(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "isAudioHookEnable", new String[]{"android.content.Context"}, "boolean");
        return result;
    }

    /**
     * The parameter type list holds both declared types in argument order, Activity then
     * ScreenRecordCallback. The exit event marks the return of the delegate's prepare, not any
     * later use of p1.
     */
    @Override
    public void prepare(android.app.Activity p0, com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback p1) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "prepare", new String[]{"android.app.Activity", "com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback"}, "void");
        proxy.prepare(p0, p1);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "prepare", new String[]{"android.app.Activity", "com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback"}, "void");
    }

    /**
     * The config reference is handed to the delegate uninspected, and its String result, null
     * included, is returned after the exit event.
     */
    @Override
    public java.lang.String startScreenRecord(com.bytedance.ttgame.module.screenrecord.api.RecordConfig p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "startScreenRecord", new String[]{"com.bytedance.ttgame.module.screenrecord.api.RecordConfig"}, "java.lang.String");
        java.lang.String result = proxy.startScreenRecord(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "startScreenRecord", new String[]{"com.bytedance.ttgame.module.screenrecord.api.RecordConfig"}, "java.lang.String");
        return result;
    }

    /**
     * This call has no arguments and no result, so the wrapper adds nothing but the two monitor
     * calls around the delegate.
     */
    @Override
    public void stopScreenRecord() {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "stopScreenRecord", new String[]{}, "void");
        proxy.stopScreenRecord();
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "stopScreenRecord", new String[]{}, "void");
    }

    /**
     * The long is returned as produced, with no unit conversion here, and the return type is
     * reported as "long".
     */
    @Override
    public long fetchCurrentRecordingTimestamp() {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "fetchCurrentRecordingTimestamp", new String[]{}, "long");
        long result = proxy.fetchCurrentRecordingTimestamp();
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "fetchCurrentRecordingTimestamp", new String[]{}, "long");
        return result;
    }

    /**
     * The video comes back through p1 rather than a return value, so the exit event records only
     * that the delegate call returned.
     */
    @Override
    public void getRecordSourceVideo(java.lang.String p0, com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback p1) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "getRecordSourceVideo", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"}, "void");
        proxy.getRecordSourceVideo(p0, p1);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "getRecordSourceVideo", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"}, "void");
    }

    /**
     * The declared List<String> return is reported by its erased name "java.util.List", and the
     * same list reference the delegate returned is handed back.
     */
    @Override
    public java.util.List<java.lang.String> fetchLastPendingHighlightVideos(android.app.Application p0, com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback p1) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "fetchLastPendingHighlightVideos", new String[]{"android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"}, "java.util.List");
        java.util.List<java.lang.String> result = proxy.fetchLastPendingHighlightVideos(p0, p1);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "fetchLastPendingHighlightVideos", new String[]{"android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"}, "java.util.List");
        return result;
    }

    /**
     * The task id string goes through unchanged, and the delegate's String result is returned
     * after the exit event.
     */
    @Override
    public java.lang.String getReplayTrackIdForTask(java.lang.String p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "getReplayTrackIdForTask", new String[]{"java.lang.String"}, "java.lang.String");
        java.lang.String result = proxy.getReplayTrackIdForTask(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "getReplayTrackIdForTask", new String[]{"java.lang.String"}, "java.lang.String");
        return result;
    }

    /**
     * The answer is delivered through p1, so the monitor sees a void call whose exit says nothing
     * about when the query finishes.
     */
    @Override
    public void hasKeyMoment(java.lang.String p0, com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback p1) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "hasKeyMoment", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback"}, "void");
        proxy.hasKeyMoment(p0, p1);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "hasKeyMoment", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback"}, "void");
    }

    /**
     * The type list is "int" then "java.lang.String", matching p0 and p1, and the boolean success
     * value comes straight from the delegate.
     */
    @Override
    public boolean setUploadMaxSpeed(int p0, java.lang.String p1) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "setUploadMaxSpeed", new String[]{"int", "java.lang.String"}, "boolean");
        boolean result = proxy.setUploadMaxSpeed(p0, p1);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "setUploadMaxSpeed", new String[]{"int", "java.lang.String"}, "boolean");
        return result;
    }

    /**
     * The return type string is the declared interface name, whatever concrete handler class the
     * delegate actually returns.
     */
    @Override
    public com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler obtainDownloadHandler(android.app.Application p0, com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo p1) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "obtainDownloadHandler", new String[]{"android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo"}, "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler");
        com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler result = proxy.obtainDownloadHandler(p0, p1);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "obtainDownloadHandler", new String[]{"android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo"}, "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler");
        return result;
    }

    /**
     * Both the id and the callback go through as is; progress or results reach p1 only from the
     * delegate, never from this wrapper.
     */
    @Override
    public void postRecordProcess(java.lang.String p0, com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback p1) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "postRecordProcess", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"}, "void");
        proxy.postRecordProcess(p0, p1);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "postRecordProcess", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"}, "void");
    }

    /**
     * The exit event is sent once the delegate returns, independent of how many times p1 is later
     * called back.
     */
    @Override
    public void queryVideoProgress(java.lang.String p0, com.bytedance.ttgame.module.screenrecord.api.IProgressCallback p1) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "queryVideoProgress", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.IProgressCallback"}, "void");
        proxy.queryVideoProgress(p0, p1);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "queryVideoProgress", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.IProgressCallback"}, "void");
    }

    /**
     * Only the callback is passed, so the type list has a single entry.
     */
    @Override
    public void requestNeedUpdate(com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "requestNeedUpdate", new String[]{"com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"}, "void");
        proxy.requestNeedUpdate(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "requestNeedUpdate", new String[]{"com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"}, "void");
    }

    /**
     * Download outcome reaches p0 through the delegate; the wrapper neither waits for it nor
     * reports it.
     */
    @Override
    public void downloadMaterial(com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "downloadMaterial", new String[]{"com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"}, "void");
        proxy.downloadMaterial(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "downloadMaterial", new String[]{"com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"}, "void");
    }

    /**
     * Like stopScreenRecord, this has no arguments and no result, just the enter, the delegate
     * call and the exit.
     */
    @Override
    public void clearCache() {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "clearCache", new String[]{}, "void");
        proxy.clearCache();
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "clearCache", new String[]{}, "void");
    }

    /**
     * The size is delivered through p0 rather than returned, so the monitored call itself is void.
     */
    @Override
    public void calculateCacheSize(com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "calculateCacheSize", new String[]{"com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"}, "void");
        proxy.calculateCacheSize(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "calculateCacheSize", new String[]{"com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"}, "void");
    }

    /**
     * The id string and callback are forwarded in their declared order, which the type list
     * repeats.
     */
    @Override
    public void saveToServer(java.lang.String p0, com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback p1) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "saveToServer", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback"}, "void");
        proxy.saveToServer(p0, p1);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "saveToServer", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback"}, "void");
    }

    /**
     * The task id String returned by the delegate, null included, passes through after the exit
     * event.
     */
    @Override
    public java.lang.String generateHighlightTask(com.bytedance.ttgame.module.screenrecord.api.ProcessConfig p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "generateHighlightTask", new String[]{"com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"}, "java.lang.String");
        java.lang.String result = proxy.generateHighlightTask(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "generateHighlightTask", new String[]{"com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"}, "java.lang.String");
        return result;
    }

    /**
     * The boolean from the delegate is returned unchanged, so its meaning for an unknown id is
     * defined there and not here.
     */
    @Override
    public boolean deleteTaskWithId(java.lang.String p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "deleteTaskWithId", new String[]{"java.lang.String"}, "boolean");
        boolean result = proxy.deleteTaskWithId(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "deleteTaskWithId", new String[]{"java.lang.String"}, "boolean");
        return result;
    }

    /**
     * Same shape as deleteTaskWithId: one String in, one boolean out, captured before the exit
     * event.
     */
    @Override
    public boolean pauseTaskWithId(java.lang.String p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "pauseTaskWithId", new String[]{"java.lang.String"}, "boolean");
        boolean result = proxy.pauseTaskWithId(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "pauseTaskWithId", new String[]{"java.lang.String"}, "boolean");
        return result;
    }

    /**
     * Like pauseTaskWithId, the id goes through unchecked, and the delegate's boolean is returned
     * after the exit event.
     */
    @Override
    public boolean resumeTaskWithId(java.lang.String p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "resumeTaskWithId", new String[]{"java.lang.String"}, "boolean");
        boolean result = proxy.resumeTaskWithId(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "resumeTaskWithId", new String[]{"java.lang.String"}, "boolean");
        return result;
    }

    /**
     * The path string goes straight through; any file handling and its boolean result come only
     * from the delegate.
     */
    @Override
    public boolean deleteLocalFile(java.lang.String p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "deleteLocalFile", new String[]{"java.lang.String"}, "boolean");
        boolean result = proxy.deleteLocalFile(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "deleteLocalFile", new String[]{"java.lang.String"}, "boolean");
        return result;
    }

    /**
     * The declared Map<String, ? extends Object> is reported by its erased name "java.util.Map",
     * and the map reference itself is passed on, not copied.
     */
    @Override
    public void deleteVideoRecord(android.content.Context p0, java.util.Map<java.lang.String, ? extends java.lang.Object> p1, com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback p2) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "deleteVideoRecord", new String[]{"android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback"}, "void");
        proxy.deleteVideoRecord(p0, p1, p2);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "deleteVideoRecord", new String[]{"android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback"}, "void");
    }

    /**
     * The type list names the erased "java.util.Map" again, and the result goes to p2, so this
     * call is monitored as void.
     */
    @Override
    public void fetchUserVideoList(android.content.Context p0, java.util.Map<java.lang.String, ? extends java.lang.Object> p1, com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback p2) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "fetchUserVideoList", new String[]{"android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback"}, "void");
        proxy.fetchUserVideoList(p0, p1, p2);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "fetchUserVideoList", new String[]{"android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback"}, "void");
    }

    /**
     * The FuncType value p1 sits between the String and the callback, in the same position in the
     * reported type list.
     */
    @Override
    public void getWebTraffic(java.lang.String p0, com.bytedance.ttgame.module.screenrecord.api.FuncType p1, com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback p2) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "getWebTraffic", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.FuncType", "com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback"}, "void");
        proxy.getWebTraffic(p0, p1, p2);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "getWebTraffic", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.FuncType", "com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback"}, "void");
    }

    /**
     * A no-argument boolean query: an empty type list, and the result is held in a local until the
     * exit event has been sent.
     */
    @Override
    public boolean shareBehindEnable() {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "shareBehindEnable", new String[]{}, "boolean");
        boolean result = proxy.shareBehindEnable();
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "shareBehindEnable", new String[]{}, "boolean");
        return result;
    }

    /**
     * There are eight arguments, and the type list mirrors them one to one, including "int" for p4
     * and the concrete "java.util.ArrayList" for p6.
     */
    @Override
    public void shareVideo(android.app.Activity p0, java.lang.String p1, java.lang.String p2, java.lang.String p3, int p4, java.lang.String p5, java.util.ArrayList<java.lang.String> p6, com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback p7) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "shareVideo", new String[]{"android.app.Activity", "java.lang.String", "java.lang.String", "java.lang.String", "int", "java.lang.String", "java.util.ArrayList", "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"}, "void");
        proxy.shareVideo(p0, p1, p2, p3, p4, p5, p6, p7);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "shareVideo", new String[]{"android.app.Activity", "java.lang.String", "java.lang.String", "java.lang.String", "int", "java.lang.String", "java.util.ArrayList", "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"}, "void");
    }

    /**
     * There are ten arguments, two more than shareVideo, adding a String at p6 and the boolean p8,
     * which the type list reports as "boolean".
     */
    @Override
    public void shareVideoBehind(android.app.Activity p0, java.lang.String p1, java.lang.String p2, java.lang.String p3, int p4, java.lang.String p5, java.lang.String p6, java.util.ArrayList<java.lang.String> p7, boolean p8, com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback p9) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "shareVideoBehind", new String[]{"android.app.Activity", "java.lang.String", "java.lang.String", "java.lang.String", "int", "java.lang.String", "java.lang.String", "java.util.ArrayList", "boolean", "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"}, "void");
        proxy.shareVideoBehind(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "shareVideoBehind", new String[]{"android.app.Activity", "java.lang.String", "java.lang.String", "java.lang.String", "int", "java.lang.String", "java.lang.String", "java.util.ArrayList", "boolean", "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"}, "void");
    }

    /**
     * The declared List<ReplayRangeInfo> is reported as "java.util.List", and the delegate's
     * String result is returned after the exit event while its cut results go to p2.
     */
    @Override
    public java.lang.String sampleProcessVideo(java.lang.String p0, java.util.List<com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo> p1, com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback p2) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "sampleProcessVideo", new String[]{"java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"}, "java.lang.String");
        java.lang.String result = proxy.sampleProcessVideo(p0, p1, p2);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService",
                "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "sampleProcessVideo", new String[]{"java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"}, "java.lang.String");
        return result;
    }
}
