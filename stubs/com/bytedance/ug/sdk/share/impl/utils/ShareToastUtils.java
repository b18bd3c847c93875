// Stand-in for the ug share SDK's toast helper (com.bytedance.ug.sdk.share.impl.utils.ShareToastUtils):
// shows a short toast made of the given icon and text.
package com.bytedance.ug.sdk.share.impl.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.ug.sdk.share.api.entity.ShareContent;

public final class ShareToastUtils {
    private static final String TAG = "ShareToastUtils";

    private ShareToastUtils() {
    }

    /** Shows the toast; {@code type} is the SDK's toast kind, logged with it. */
    public static void showToast(Context context, ShareContent content, int type, int iconRes, int textRes) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        view.addView(icon);
        TextView text = new TextView(context);
        text.setText(textRes);
        view.addView(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
        Log.i(TAG, "toast " + type + ": " + text.getText());
    }
}
