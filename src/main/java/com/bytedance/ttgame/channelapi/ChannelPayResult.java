package com.bytedance.ttgame.channelapi;

/** A channel's answer to a pay that succeeded on the channel's side. */
public class ChannelPayResult {
}
