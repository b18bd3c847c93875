package com.bytedance.ttgame.channelapi;

/** Answer of a channel call: 0 for success, else the channel's error code. */
public interface IChannelCallback<T> {
    void onResult(int code, T result);
}
