/* Stand-in for the TikTok open SDK (not served): a share request and TikTok's answer. */
package com.bytedance.sdk.open.tiktok.share;

import com.bytedance.sdk.open.tiktok.base.MediaContent;

import java.util.ArrayList;

public class Share {

    public static class Request {
        public MediaContent mMediaContent;
        public String callerLocalEntry;
        public ArrayList<String> mHashTagList;
        public String mAnchorSourceType;
        public String mExtra;
    }

    public static class Response {
        public int errorCode;
        public String errorMsg;
    }
}
