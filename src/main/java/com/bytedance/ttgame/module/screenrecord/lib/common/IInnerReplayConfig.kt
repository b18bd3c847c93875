/*
 * Supplies host, device and account values that ReplayManager reads through innerConfig.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

interface IInnerReplayConfig {

    val host: String?

    val deviceId: String?

    val serverId: Int

    val region: Int

    val roleId: String?

    val sdkOpenId: String?
}
