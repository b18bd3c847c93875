/*
 * Shows a custom floating toast for bridge calls named "toast", building it on the main thread
 * from optional style keys in params. onBridgeCalled posts the work to a main-looper Handler.
 * showToast then requires a current activity and a "msg" key, feeds each style key to a
 * ToastView.Builder, shows the result through FloatingToast and reports success. Each style key is
 * read in its own try block, so a missing or mistyped value skips only that setting while the
 * others still apply.
 */
package gsdk.impl.rn.DEFAULT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;
import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;

import java.util.HashMap;

/**
 * 显示自定义Toast的桥接模块
 */
public class RnToastBridgeModule extends ICommonBridgeInterface {

    /**
     * Bound to the main looper so the toast views are created and shown on the UI thread, whatever
     * thread the bridge call arrives on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onBridgeCalled(String methodName, final HashMap params, final IResultCallback callback) {
        // Any other method name is ignored, and no callback is invoked.
        if ("toast".equals(methodName)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(params, callback);
                }
            });
        }
    }

    private void showToast(HashMap params, IResultCallback callback) {

        Activity activity = getCurrentActivity();


        // containsKey checks only that the key exists, so a "msg" mapped to null still passes this
        // check.
        if (activity == null || !params.containsKey("msg")) {
            callback.onFailed(errorResult("activity is null, or msg is null"));
            return;
        }

        FloatingToast floatingToast = new FloatingToast(activity);

        ToastView.Builder builder = new ToastView.Builder(activity);
        builder.text((String) params.get("msg"));

        try {

            String backgroundColor = (String) params.get("backgroundColor");
            if (backgroundColor != null) {
                builder.backgroundColor(parseColor(backgroundColor));
            }


        } catch (Exception e) {

        }

        try {

            String fontName = (String) params.get("fontName");
            if (fontName != null) {
                builder.fontName(fontName);
            }

        } catch (Exception e) {

        }

        try {
            // Casting to primitive double unboxes a Double. A missing key throws
            // NullPointerException, and an Integer or other non-Double value throws
            // ClassCastException. Both are swallowed, so textSize is simply not set.
            double fontSize = (double) params.get("fontSize");
            builder.textSize(fontSize);

        } catch (Exception e) {

        }

        try {

            String textColor = (String) params.get("textColor");
            if (textColor != null) {
                builder.textColor(parseColor(textColor));
            }

        } catch (Exception e) {

        }

        try {

            Double radius = (Double) params.get("radius");
            builder.cornerRadius(radius);

        } catch (Exception e) {

        }

        try {

            Double position = (Double) params.get("position");
            builder.verticalBias(position);

        } catch (Exception e) {

        }

        try {
            Double paddingVertical = (Double) params.get("paddingVertical");
            builder.paddingVertical(paddingVertical);

        } catch (Exception e) {

        }

        try {
            double paddingHorizontal = (double) params.get("paddingHorizontal");
            builder.paddingHorizontal(paddingHorizontal);
        } catch (Exception e) {

        }

        try {
            Double maxEms = (Double) params.get("maxEms");
            builder.maxEms(maxEms);
        } catch (Exception e) {

        }

        // Success is reported once show() has returned.
        floatingToast.setCustomView(builder.build());
        floatingToast.show();
        callback.onSuccess(successResult());
    }

    /**
     * Accepts anything Color.parseColor accepts, and only 9-character strings starting with '#' are reordered. For
     * example, "#11223344" parses to 0x11223344, then 0x44000000 | 0x00112233 gives 0x44112233,
     * with alpha 0x44.
     */
    private int parseColor(String color) {
        int c = Color.parseColor(color);
        // 8位颜色按 #RRGGBBAA 传入，这里把末尾的透明度字节移到最高位，转换为 ARGB
        if (color.length() == 9 && color.charAt(0) == '#') {
            c = (c << 24) | (c >>> 8);
        }
        return c;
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
    public String getName() {
        return "RNCustomToastModule";
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
