package gsdk.impl.rn.DEFAULT;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.share.api.IShareService;

import org.json.JSONObject;

/** Sharing content the RN side asks for, through the system share sheet or straight to one app. */
public class h {

    public interface a_2 {
        void onResult(JSONObject result);
    }

    private static volatile boolean needUsePanel;

    /** Whether a share module is in the build. */
    public static boolean b() {
        return ModuleManager.INSTANCE.getService(IShareService.class) != null;
    }

    /** Whether sharing without the panel ("behind") is on: a share module and no panel asked for. */
    public static boolean c() {
        return b() && !needUsePanel;
    }

    public static void a(boolean need) {
        needUsePanel = need;
    }

    /** Shares {title, text, url} through the system share sheet. */
    public static void a(Activity activity, JSONObject params, a_2 callback) {
        if (!b()) {
            callback.onResult(result(-1, "share not exist"));
            return;
        }
        share(activity, params, null, callback);
    }

    /** Shares {title, text, url} straight to the app {package} without the panel. */
    public static void b(Activity activity, JSONObject params, a_2 callback) {
        if (!c()) {
            callback.onResult(result(-1, "share behind disable"));
            return;
        }
        String target = params.optString("package", "");
        if (TextUtils.isEmpty(target)) {
            callback.onResult(result(-1, "package is empty"));
            return;
        }
        share(activity, params, target, callback);
    }

    private static void share(Activity activity, JSONObject params, String target, a_2 callback) {
        if (activity == null) {
            callback.onResult(result(-1, "activity is null"));
            return;
        }
        String text = params.optString("text", "");
        String url = params.optString("url", "");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.optString("title", ""));
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? text : (text.isEmpty() ? url : text + " " + url));
        try {
            if (target != null) {
                send.setPackage(target);
                activity.startActivity(send);
            } else {
                activity.startActivity(Intent.createChooser(send, params.optString("title", null)));
            }
            callback.onResult(result(0, "success"));
        } catch (Exception e) {
            callback.onResult(result(-1, String.valueOf(e.getMessage())));
        }
    }

    private static JSONObject result(int code, String message) {
        JSONObject json = new JSONObject();
        f.a(json, "code", code);
        f.a(json, "message", message);
        return json;
    }
}
