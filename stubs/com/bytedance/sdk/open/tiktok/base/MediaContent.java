/* Stand-in for the TikTok open SDK (not served): the media of a share. */
package com.bytedance.sdk.open.tiktok.base;

public class MediaContent {
    public VideoObject mMediaObject;
}
