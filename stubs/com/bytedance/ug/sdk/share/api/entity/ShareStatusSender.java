// Stand-in for the ug share SDK's status sender (com.bytedance.ug.sdk.share.api.entity.ShareStatusSender):
// hands a share's status to the listener of its content.
package com.bytedance.ug.sdk.share.api.entity;

public final class ShareStatusSender {
    private ShareStatusSender() {
    }

    public static void sendShareStatus(int status, ShareContent content) {
        if (content != null && content.getStatusListener() != null) {
            content.getStatusListener().onShareStatus(status, content);
        }
    }
}
