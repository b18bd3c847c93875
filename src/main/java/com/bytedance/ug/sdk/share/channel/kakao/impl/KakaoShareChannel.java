/*
 * Share channel aimed at the app with package "com.kakao.talk", built on ShareChannelBase.
 * canShare allows sharing only when isInstalled holds. Otherwise it sends status 10011 for the
 * content, shows a toast with the not-installed message, and returns false. onShareUnsupported
 * stores 10030 in the inherited errorCode field and returns false.
 */
package com.bytedance.ug.sdk.share.channel.kakao.impl;

import android.content.Context;

import com.bytedance.share_channel_kakao.R;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.entity.ShareStatusSender;
import com.bytedance.ug.sdk.share.impl.share.ShareChannelBase;
import com.bytedance.ug.sdk.share.impl.utils.ShareToastUtils;

public class KakaoShareChannel extends ShareChannelBase {

    public KakaoShareChannel(Context context) {
        super(context);
    }

    @Override
    protected boolean onShareUnsupported(ShareContent shareContent) {
        errorCode = 10030;
        return false;
    }

    @Override
    public boolean canShare(ShareContent shareContent) {
        if (!isInstalled()) {
            ShareStatusSender.sendShareStatus(10011, shareContent);
            ShareToastUtils.showToast(context, shareContent,
                    203,
                    R.drawable.share_sdk_close_popup_textpage,
                    R.string.share_sdk_toast_kakao_not_install);
            return false;
        }
        return true;
    }

    @Override
    public String getPackageName() {
        return "com.kakao.talk";
    }
}
