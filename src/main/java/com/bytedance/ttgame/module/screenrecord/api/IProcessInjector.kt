/*
 * Internal hook that returns a country code synchronously; the result may be null.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.library.api_common.annotations.InternalApi

@InternalApi
interface IProcessInjector {
    fun getCountryCodeByIpSync() : String? // 同步获取国家码
}
