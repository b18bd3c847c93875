/*
 * Writes a line to the log service at info level for bridge calls named "alog". It requires
 * non-empty "tag" and "msg" strings and looks up IGLogService through ModuleManager on each call.
 * It reports success or failure as a map with integer code 0 or -1 and a message. Calls with any
 * other name return without invoking callback.
 */
package gsdk.impl.rn.DEFAULT;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.log.IGLogService;
import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;
import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;

import java.util.HashMap;

public class RnLogBridgeModule extends ICommonBridgeInterface {
    @Override
    public String getName() {
        return "RNALogModule";
    }

    @Override
    public void onBridgeCalled(String methodName, HashMap params, IResultCallback callback) {
        if ("alog".equals(methodName)) {

            String tag = (String) params.get("tag");
            String msg = (String) params.get("msg");

            // tag is checked before msg, so when both are missing only the tag error is reported.
            if (tag ==  null || tag.isEmpty()) {
                callback.onFailed(errorResult("tag is null or empty"));
                return;
            }

            if (msg ==  null || msg.isEmpty()) {
                callback.onFailed(errorResult("msg is null or empty"));
                return;
            }

            // A null service fails the call with its own message, even after tag and msg have both
            // passed their checks.
            IGLogService logService = ModuleManager.INSTANCE.getService(IGLogService.class);
            if (logService != null) {
                logService.i(tag, msg);
                callback.onSuccess(successResult());
                return;
            }
            callback.onFailed(errorResult("IGLogService is null"));
        }
    }
    private HashMap<String, Object> successResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("code", 0);
        result.put("message", "success");
        return result;
    }

    private HashMap<String, Object> errorResult(String message) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("code", -1);
        result.put("message", message);
        return result;
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
