/*
 * Forwards bridge calls named "sync" or "async" to GumihoBridge, reading the numeric method type,
 * the JSON parameters and the task id from params. A sync call returns its string under "data" in
 * a map with code "0". An async call passes the resultJson string itself to onSuccess when
 * GumihoBridge calls back, dropping code and extraCode. Any other name fails with code "-1".
 */
package gsdk.impl.rn.DEFAULT;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.module.rn.bridge.GumihoBridge;
import com.bytedance.ttgame.module.rn.bridge.GumihoBridgeCallback;
import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;
import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;

import java.util.HashMap;

/**
 * 转发同步/异步调用到GumihoBridge的桥接模块
 */
public class RnGumihoBridgeModule extends ICommonBridgeInterface {

    @Override
    public String getName() {
        return "RNGumihoBridgeModule";
    }

    @Override
    public void onBridgeCalled(final String methodName, HashMap params, final IResultCallback callback) {
        // "method" is the bridge's numeric type, "params" its JSON parameters, "taskId" the call's id.
        final int methodType = ((Number) params.get("method")).intValue();
        // Both values are cast to String, so a non-string under "params" or "taskId" throws
        // ClassCastException here, before any callback.
        String paramsJson = (String) params.get("params");
        String taskId = (String) params.get("taskId");

        HashMap result = new HashMap();
        if ("sync".equals(methodName)) {
            //如果是同步,直接返回结果
            String res = GumihoBridge.GumihoAndroid_BridgeSyncFunction(methodType, paramsJson, taskId);
            // code is the string "0" here, unlike the integer codes used by the log and toast
            // bridge modules.
            result.put("code", "0");
            result.put("data", res);
            callback.onSuccess(result);

        } else if ("async".equals(methodName)) {
            //如果是异步,通过回调返回结果
            GumihoBridge.GumihoAndroid_BridgeAsyncFunction(methodType, paramsJson, taskId, new GumihoBridgeCallback() {
                @Override
                public void onResult(int methodType, String taskId, int code, int extraCode, String resultJson) {
                    callback.onSuccess(resultJson);
                }
            });
        } else {
            result.put("code", "-1");
            result.put("message", "method should be sync or async or saveImage");
            callback.onFailed(result);
        }
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
