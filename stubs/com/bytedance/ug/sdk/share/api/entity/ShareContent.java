// Stand-in for the ug share SDK's share content (com.bytedance.ug.sdk.share.api.entity.ShareContent):
// what the host shares, and the listener it is told the share's statuses on.
package com.bytedance.ug.sdk.share.api.entity;

public class ShareContent {

    /** Told each status of the share (ShareStatusSender). */
    public interface StatusListener {
        void onShareStatus(int status, ShareContent content);
    }

    private StatusListener statusListener;

    public StatusListener getStatusListener() {
        return statusListener;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }
}
