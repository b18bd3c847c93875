// Stand-in for the ug share SDK's channel base (com.bytedance.ug.sdk.share.impl.share.ShareChannelBase):
// a share channel bound to one app, which it finds installed through the package manager.
package com.bytedance.ug.sdk.share.impl.share;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bytedance.ug.sdk.share.api.entity.ShareContent;

public abstract class ShareChannelBase {
    protected Context context;
    /** The reason of the channel's last refusal, which the SDK reports. */
    protected int errorCode;

    public ShareChannelBase(Context context) {
        this.context = context;
    }

    /** The package of the app the channel shares to. */
    public abstract String getPackageName();

    public abstract boolean canShare(ShareContent shareContent);

    /** Called for content the channel cannot share; answers whether it was handled. */
    protected abstract boolean onShareUnsupported(ShareContent shareContent);

    public boolean isInstalled() {
        try {
            context.getPackageManager().getPackageInfo(getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }
}
