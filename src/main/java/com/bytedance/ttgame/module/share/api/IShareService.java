package com.bytedance.ttgame.module.share.api;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;
import com.bytedance.ttgame.module.share.api.utils.MediaCallback;

/** The share module: the activity shares start from, saving shared media, and the host's results. */
public interface IShareService extends IModuleApi {

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void handleShareResultOnActivityResult(int requestCode, int resultCode, Intent data);

    /** The activity a share starts from: the game's current one. */
    Activity getShareActivity();

    /** Downloads the video at url into the app's files and answers its local path. */
    void saveVideo(Activity activity, String url, MediaCallback<String> callback);
}
