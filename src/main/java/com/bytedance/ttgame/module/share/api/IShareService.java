package com.bytedance.ttgame.module.share.api;

import android.app.Activity;
import android.content.Intent;

/** The share module's entry points that the host activities pass results to. */
public interface IShareService {

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void handleShareResultOnActivityResult(int requestCode, int resultCode, Intent data);
}
