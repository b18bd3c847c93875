/*
 * Implements the share module service. The share activity comes from the lifecycle service's main
 * activity, and saveVideo downloads a URL through FileUtils.download on a thread of its own. The
 * public API monitor is where the proxy class reports each call.
 */
package com.bytedance.ttgame.module.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.lifecycle.ILifecycleService;
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.utils.FileUtils;
import com.bytedance.ttgame.module.share.api.utils.MediaCallback;

import java.io.File;

/** The share module's service: the activity shares start from, saving remote videos, host results. */
public class ShareService implements IShareService {
    private static final String TAG = "ShareService";

    public final ModuleApiMonitor moduleApiMonitor = new ModuleApiMonitor();

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult requestCode=" + requestCode);
    }

    /** Share channels answer through their entry activities; results here are only logged. */
    @Override
    public void handleShareResultOnActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "handleShareResultOnActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    @Override
    public Activity getShareActivity() {
        ILifecycleService lifecycle = ModuleManager.INSTANCE.getService(ILifecycleService.class);
        // Returns null when the lifecycle service is absent or holds no main activity reference;
        // otherwise returns that reference's get() result, which may itself be null.
        return lifecycle == null || lifecycle.getMainActivity() == null ? null : lifecycle.getMainActivity().get();
    }

    /** Downloads url into files/share off the main thread; answers on the main thread. */
    @Override
    public void saveVideo(Activity activity, String url, MediaCallback<String> callback) {
        // The handler is created on the calling thread but bound to the main looper, so both
        // callback posts run on the main thread whichever thread called.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File dir = new File(activity.getFilesDir(), "share");
            dir.mkdirs();
            // The name comes from the current time in milliseconds, so each save writes a new file
            // beside earlier ones in files/share.
            File out = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
            try {
                FileUtils.download(url, out);
                main.post(() -> callback.onSuccess(out.getAbsolutePath()));
            } catch (Exception e) {
                Log.w(TAG, "saveVideo failed: " + e);
                // Removes any partial file before reporting failure, and the callback receives no
                // reason.
                out.delete();
                main.post(callback::onFail);
            }
        }, "ShareSaveVideo").start();
    }
}
