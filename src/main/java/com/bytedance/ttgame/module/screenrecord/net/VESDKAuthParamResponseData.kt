/*
 * Gson model of an auth-parameter response; fields absent from the JSON keep their empty-string or
 * zero defaults.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.google.gson.annotations.SerializedName

data class VESDKAuthParamResponseData(

    @SerializedName("access_key")
    var accessKey: String = "",

    @SerializedName("biz_id")
    var bizId: Int = 0,

    @SerializedName("ve_app_id")
    var veAppId: String = "",

    @SerializedName("ve_license")
    var veLicense: String = "",
)
