/*
 * Wraps one RecordServiceV2 behind IRecordService and brackets each overridden method with monitor
 * events. Each method reads the delegate's moduleApiMonitor and reports entry with a fixed module
 * tag, the interface and implementation class names, the method name, the parameter type names and
 * the return type name. It then calls the same method on the delegate with the arguments
 * unchanged, reports exit with the same strings and returns the delegate's result. Only names are
 * reported, never argument or result values. An exception from the delegate propagates without the
 * exit event, since no method uses try/finally.
 */
package com.bytedance.ttgame.module.screenrecord.showmaker;

import com.bytedance.ttgame.module.screenrecord.api.IRecordService;

/**
 * Wraps RecordServiceV2 and reports every interface call to moduleApiMonitor on entry and exit.
 */
public class Proxy__RecordServiceV2 implements IRecordService {
    /**
     * The wrapped implementation, created once per wrapper; its moduleApiMonitor field receives
     * every enter and exit event below.
     */
    private RecordServiceV2 proxy;

    /**
     * Each wrapper builds its own RecordServiceV2 instance rather than receiving one from outside.
     */
    public Proxy__RecordServiceV2() {
        proxy = new RecordServiceV2();
    }

    /**
     * Calls on the returned instance bypass the monitor events.
     */
    public IRecordService getProxy() {
        // Returns the delegate typed as IRecordService, the same object that every wrapped call
        // forwards to.
        return proxy;
    }

    @Override
    public void init(android.content.Context p0) {
        // The enter arguments, in order, are: module tag, interface name, implementation name,
        // method name, parameter type names and return type name. The exit call repeats them
        // exactly.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "init", new String[]{"android.content.Context"}, "void");
        // Runs between the two events. If init throws, the exit event is skipped and the exception
        // reaches the caller unchanged.
        proxy.init(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "init", new String[]{"android.content.Context"}, "void");
    }

    @Override
    public boolean isSupported(android.app.Activity p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "isSupported", new String[]{"android.app.Activity"}, "boolean");
        // Holding the result in a local lets the exit event fire after the delegate finishes but
        // before the value is returned; the value itself is not reported.
        boolean result = proxy.isSupported(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "isSupported", new String[]{"android.app.Activity"}, "boolean");
        return result;
    }

    @Override
    public int isSupportedDetail(android.app.Activity p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "isSupportedDetail", new String[]{"android.app.Activity"}, "int");
        // The detail code passes through untouched; this wrapper gives no meaning to its values.
        int result = proxy.isSupportedDetail(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "isSupportedDetail", new String[]{"android.app.Activity"}, "int");
        return result;
    }

    @Override
    public boolean isSupportInnerRecord() {
        // Methods without parameters report an empty type array rather than null.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "isSupportInnerRecord", new String[]{}, "boolean");
        boolean result = proxy.isSupportInnerRecord();
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "isSupportInnerRecord", new String[]{}, "boolean");
        return result;
    }

    @Override
    public boolean isSupportAudioInnerRecord() {
        // As with the other queries, a new pair of string arrays is built on each call, one array
        // for each event.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "isSupportAudioInnerRecord", new String[]{}, "boolean");
        boolean result = proxy.isSupportAudioInnerRecord();
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "isSupportAudioInnerRecord", new String[]{}, "boolean");
        return result;
    }

    @Override
    public void setUsingInnerRecord(boolean p0) {
        // The flag goes only to the delegate; the monitor learns just that one boolean parameter
        // was taken.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "setUsingInnerRecord", new String[]{"boolean"}, "void");
        proxy.setUsingInnerRecord(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "setUsingInnerRecord", new String[]{"boolean"}, "void");
    }

    @Override
    public void setRecordBitrate(int p0, int p1, int p2) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "setRecordBitrate", new String[]{"int", "int", "int"}, "void");
        // The three ints keep their order, and the type array lists one int per argument, so the
        // reported arity matches the call.
        proxy.setRecordBitrate(p0, p1, p2);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "setRecordBitrate", new String[]{"int", "int", "int"}, "void");
    }

    @Override
    public void prepare(android.app.Activity p0, com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback p1) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "prepare", new String[]{"android.app.Activity", "com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback"}, "void");
        // The callback is handed over unwrapped. Anything it receives synchronously arrives
        // between the enter and exit events; later invocations arrive after exit.
        proxy.prepare(p0, p1);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "prepare", new String[]{"android.app.Activity", "com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback"}, "void");
    }

    @Override
    public java.lang.String startScreenRecord(com.bytedance.ttgame.module.screenrecord.api.RecordConfig p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "startScreenRecord", new String[]{"com.bytedance.ttgame.module.screenrecord.api.RecordConfig"}, "java.lang.String");
        // Whatever string the delegate returns, null included, goes back to the caller as it is.
        java.lang.String result = proxy.startScreenRecord(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "startScreenRecord", new String[]{"com.bytedance.ttgame.module.screenrecord.api.RecordConfig"}, "java.lang.String");
        return result;
    }

    @Override
    public void stopScreenRecord() {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "stopScreenRecord", new String[]{}, "void");
        // Exit is reported only after the delegate's stop call has returned, so the gap between
        // the events spans its synchronous work.
        proxy.stopScreenRecord();
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "stopScreenRecord", new String[]{}, "void");
    }

    @Override
    public boolean isRecording() {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "isRecording", new String[]{}, "boolean");
        // Each poll of the recording state produces its own enter and exit pair.
        boolean result = proxy.isRecording();
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "isRecording", new String[]{}, "boolean");
        return result;
    }

    @Override
    public long fetchCurrentRecordingTimestamp() {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "fetchCurrentRecordingTimestamp", new String[]{}, "long");
        // The long timestamp is returned exactly as the delegate produced it; the wrapper neither
        // converts nor caches it.
        long result = proxy.fetchCurrentRecordingTimestamp();
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "fetchCurrentRecordingTimestamp", new String[]{}, "long");
        return result;
    }

    @Override
    public void setRecordEventListener(com.bytedance.ttgame.module.screenrecord.api.RecordEventListener p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "setRecordEventListener", new String[]{"com.bytedance.ttgame.module.screenrecord.api.RecordEventListener"}, "void");
        // Events on the registered listener go straight from the delegate to the listener and are
        // not monitored.
        proxy.setRecordEventListener(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "setRecordEventListener", new String[]{"com.bytedance.ttgame.module.screenrecord.api.RecordEventListener"}, "void");
    }

    @Override
    public void getRecordSourceVideo(java.lang.String p0, com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback p1) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "getRecordSourceVideo", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"}, "void");
        // The video arrives through the callback, so the exit event marks the return of this call,
        // not the delivery of the result.
        proxy.getRecordSourceVideo(p0, p1);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "getRecordSourceVideo", new String[]{"java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"}, "void");
    }

    @Override
    public void deleteRecordSourceVideo(java.lang.String p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "deleteRecordSourceVideo", new String[]{"java.lang.String"}, "void");
        // The path string is forwarded unchanged; only its type name reaches the monitor.
        proxy.deleteRecordSourceVideo(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "deleteRecordSourceVideo", new String[]{"java.lang.String"}, "void");
    }

    @Override
    public com.bytedance.ttgame.module.screenrecord.api.RecordAudioResult getPureRecordAudio(java.lang.String p0) {
        // Result types are reported by fully qualified class name, in the same form as the
        // parameter types.
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "getPureRecordAudio", new String[]{"java.lang.String"}, "com.bytedance.ttgame.module.screenrecord.api.RecordAudioResult");
        com.bytedance.ttgame.module.screenrecord.api.RecordAudioResult result = proxy.getPureRecordAudio(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "getPureRecordAudio", new String[]{"java.lang.String"}, "com.bytedance.ttgame.module.screenrecord.api.RecordAudioResult");
        return result;
    }

    @Override
    public com.bytedance.ttgame.module.screenrecord.api.RecordVideoResult getPureRecordVideo(java.lang.String p0) {
        proxy.moduleApiMonitor.onProxyApiEnter("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "getPureRecordVideo", new String[]{"java.lang.String"}, "com.bytedance.ttgame.module.screenrecord.api.RecordVideoResult");
        // Same bracketing as the audio variant; the wrapper returns the reference it receives from
        // the delegate.
        com.bytedance.ttgame.module.screenrecord.api.RecordVideoResult result = proxy.getPureRecordVideo(p0);
        proxy.moduleApiMonitor.onProxyApiExit("screenrecord:impl:record", "com.bytedance.ttgame.module.screenrecord.api.IRecordService",
                "com.bytedance.ttgame.module.screenrecord.showmaker.RecordServiceV2", "getPureRecordVideo", new String[]{"java.lang.String"}, "com.bytedance.ttgame.module.screenrecord.api.RecordVideoResult");
        return result;
    }
}
