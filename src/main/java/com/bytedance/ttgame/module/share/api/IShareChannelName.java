package com.bytedance.ttgame.module.share.api;

/** A share channel: the package of the app it shares to. */
public interface IShareChannelName {
    String getPackageName();
}
