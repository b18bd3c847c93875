/* Stand-in for the TikTok open SDK's API (not served): see TikTokOpenApiFactory. */
package com.bytedance.sdk.open.tiktok.api;

import android.content.Intent;

import com.bytedance.sdk.open.tiktok.share.Share;

public interface TikTokOpenApi {
    boolean isAppInstalled();

    boolean isAppSupportShare();

    boolean share(Share.Request request);

    /** The share result TikTok returned in this intent, or null. */
    Share.Response getShareResponse(Intent intent);
}
