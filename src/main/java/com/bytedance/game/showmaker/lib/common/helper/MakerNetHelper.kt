/*
 * Static facade over the network implementation held in MakerInjectContainer.makerNet: each
 * request method forwards its arguments to that instance and returns its string response
 * unchanged. The key constants name query parameters that callers can register through
 * addCommonQueryParam. The implementation must be injected before any request or stream method is
 * called.
 */
package com.bytedance.game.showmaker.lib.common.helper

import com.bytedance.game.showmaker.api.core.MakerInjectContainer
import com.bytedance.game.showmaker.api.core.lib.IMakerNet

object MakerNetHelper {
    const val KEY_AID = "aid"
    const val KEY_ACCESS_TOKEN = "access_token"
    const val KEY_AUTH_TYPE = "auth_type"
    const val KEY_SDK_OPEN_ID = "sdk_open_id"
    const val KEY_ROLE_ID = "role_id"
    const val KEY_SERVER_ID = "server_id"
    const val KEY_REPLAY_SDK_VERSION = "replay_sdk_version"
    const val KEY_APP_PACKAGE = "app_package"
    const val KEY_DEVICE_ID = "device_id"
    const val KEY_DEVICE_PLATFORM = "device_platform"
    const val KEY_OS_API = "os_api"

    /**
     * Uses a safe call, so when no network implementation is injected the parameter is silently
     * dropped rather than throwing.
     */
    fun addCommonQueryParam(key: String?, value: String?) {
        MakerInjectContainer.makerNet?.addCommonQueryParam(key, value)
    }

    fun requestGet(
        url: String,
        paramMap: Map<String, String>?,
        headerParamMap: Map<String, String>?,
    ): IMakerNet.Response<String> {
        // The non-null assertion throws NullPointerException if makerNet has not been injected
        // yet; the other request methods and openInputStream behave the same way.
        return MakerInjectContainer.makerNet!!.get(url, paramMap, headerParamMap)
    }

    fun requestPostForm(
        url: String,
        paramMap: Map<String, String>?,
        headerParamMap: Map<String, String>?,
        formParamMap: Map<String, String>?,
    ): IMakerNet.Response<String> {
        // The forwarding order differs from this method's own signature: form fields go second,
        // before the query and header maps.
        return MakerInjectContainer.makerNet!!.postForm(url, formParamMap, paramMap, headerParamMap)
    }

    fun requestPostData(
        url: String,
        mimeType: String,
        data: ByteArray,
        paramMap: Map<String, String>?,
        headerParamMap: Map<String, String>?,
    ): IMakerNet.Response<String> {
        return MakerInjectContainer.makerNet!!.postData(url, mimeType, data, paramMap, headerParamMap)
    }

    fun requestPostMultipart(
        url: String,
        partList: List<IMakerNet.BasePart>,
        paramMap: Map<String, String>?,
        headerParamMap: Map<String, String>?,
    ): IMakerNet.Response<String> {
        return MakerInjectContainer.makerNet!!.postMultipart(url, partList, paramMap, headerParamMap)
    }

    fun openInputStream(url: String): IMakerNet.InputStreamWrapper {
        return MakerInjectContainer.makerNet!!.getInputStreamWrapper(url)
    }
}
