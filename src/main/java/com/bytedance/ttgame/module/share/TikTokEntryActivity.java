package com.bytedance.ttgame.module.share;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.share.Share;
import com.bytedance.ttgame.module.share.api.utils.ShareCallbackManager;

/** Where TikTok returns the share's result (the request's callerLocalEntry); hands it on and closes. */
public class TikTokEntryActivity extends Activity {
    /** The code a share that TikTok reports as failed or cancelled is answered with. */
    public static final int SHARE_FAILED = -412001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TikTokOpenApi api = TikTokOpenApiFactory.create(this);
        Share.Response response = api == null ? null : api.getShareResponse(getIntent());
        if (response != null) {
            if (response.errorCode == 0) {
                ShareCallbackManager.handleShareResult(0, "success", null, null);
            } else {
                ShareCallbackManager.handleShareResult(SHARE_FAILED, "tiktok share fail", response.errorCode, response.errorMsg);
            }
        }
        finish();
    }
}
