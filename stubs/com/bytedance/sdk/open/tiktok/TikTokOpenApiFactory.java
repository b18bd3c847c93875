/*
 * Stand-in for the TikTok open SDK (not served): creates the API over the installed TikTok app
 * (either of its two packages). It hands a share to the app as an ACTION_SEND_MULTIPLE intent of
 * the request's video URIs; the app answers at the request's callerLocalEntry with extras
 * "error_code" and "error_msg".
 */
package com.bytedance.sdk.open.tiktok;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.share.Share;

import java.util.ArrayList;

public class TikTokOpenApiFactory {
    static final String[] PACKAGES = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};
    private static TikTokOpenConfig config;

    public static boolean init(TikTokOpenConfig openConfig) {
        config = openConfig;
        return openConfig != null && openConfig.clientKey != null && !openConfig.clientKey.isEmpty();
    }

    /** The API for this activity, or null before init. */
    public static TikTokOpenApi create(Activity activity) {
        if (config == null) {
            return null;
        }
        String clientKey = config.clientKey;
        return new TikTokOpenApi() {
            @Override
            public boolean isAppInstalled() {
                return installed() != null;
            }

            // This stub counts sharing as supported whenever either package is installed, the same
            // test as isAppInstalled; the TikTok open SDK also checks that the installed app's
            // version can take a share request.
            @Override
            public boolean isAppSupportShare() {
                return installed() != null;
            }

            // This stub rejects only a missing app, request, media content or video object. It
            // then sends the video paths as a plain multi-item send, with the request fields as
            // extras, instead of doing the open SDK's own request checks and handoff to TikTok.
            @Override
            public boolean share(Share.Request request) {
                String app = installed();
                if (app == null || request == null || request.mMediaContent == null || request.mMediaContent.mMediaObject == null) {
                    return false;
                }
                ArrayList<Uri> streams = new ArrayList<>();
                for (String path : request.mMediaContent.mMediaObject.mVideoPaths) {
                    streams.add(Uri.parse(path));
                }
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setPackage(app);
                intent.setType("video/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("client_key", clientKey);
                intent.putExtra("caller_package", activity.getPackageName());
                intent.putExtra("caller_local_entry", request.callerLocalEntry);
                intent.putStringArrayListExtra("hashtags", request.mHashTagList);
                intent.putExtra("anchor_source_type", request.mAnchorSourceType);
                intent.putExtra("extra", request.mExtra);
                activity.startActivity(intent);
                return true;
            }

            @Override
            public Share.Response getShareResponse(Intent intent) {
                if (intent == null || !intent.hasExtra("error_code")) {
                    return null;
                }
                Share.Response response = new Share.Response();
                response.errorCode = intent.getIntExtra("error_code", 0);
                response.errorMsg = intent.getStringExtra("error_msg");
                return response;
            }

            private String installed() {
                for (String name : PACKAGES) {
                    try {
                        activity.getPackageManager().getPackageInfo(name, 0);
                        return name;
                    } catch (PackageManager.NameNotFoundException e) {
                        // try the next
                    }
                }
                return null;
            }
        };
    }
}
