/*
 * Forwards monitoring logs and events from the shared MonitorManager to one ISubProcessMonitor,
 * turning each JSON payload into a string. The single instance registers itself with
 * MonitorManager when it is first built, so getInstance must run before it receives anything, and
 * setMonitor chooses the target.
 */
package com.bytedance.ttgame.record.video.multiprocess;

import android.content.Context;

import com.bytedance.gamerecord.ulien.utils.IMonitor;
import com.bytedance.gamerecord.ulien.utils.MonitorManager;
import com.bytedance.ttgame.record.video.ISubProcessMonitor;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class SubProcessMonitorProxy implements IMonitor {
    /**
     * Weak, so the proxy does not keep the target alive; once it is cleared or unset, incoming
     * calls are dropped.
     */
    private WeakReference<ISubProcessMonitor> monitorRef;

    private SubProcessMonitorProxy(){
        //注册监听
        MonitorManager.getInstance().addMonitor(this);
    }

    public static SubProcessMonitorProxy getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public void setMonitor(ISubProcessMonitor monitor){
        monitorRef = new WeakReference<>(monitor);
    }



    private static final class InstanceHolder{
        private static final SubProcessMonitorProxy INSTANCE = new SubProcessMonitorProxy();
    }

    @Override
    public void init(Context context, String aid, String sessionId, Map<String, Object> data) {

    }

    @Override
    public void monitorCommonLog(String logType, JSONObject logJson) {
        if(monitorRef != null && monitorRef.get() != null) {
            // Any Throwable from toString or from the target, including one caused by a null
            // payload, is printed and not passed back to the caller.
            try {
                monitorRef.get().monitorCommonLog(logType, logJson.toString());
            } catch (Throwable t){
                t.printStackTrace();
            }
        }
    }

    @Override
    public void monitorEvent(String eventName, JSONObject labels, JSONObject values, JSONObject category) {
        if(monitorRef != null && monitorRef.get() != null) {
            try {
                monitorRef.get().monitorEvent(eventName, labels.toString(), values.toString(), category.toString());
            } catch (Throwable t){
                t.printStackTrace();
            }
        }
    }
}
