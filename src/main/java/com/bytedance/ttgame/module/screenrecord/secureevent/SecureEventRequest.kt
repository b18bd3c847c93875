/*
 * Declares one form-encoded POST to /gsdk/secure/event/upload that sends the event name, ext and
 * biz code as fields and yields a call for SecureEventUploadResponse.
 */
package com.bytedance.ttgame.module.screenrecord.secureevent

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.POST

/** The security event report (gsdk/secure/event/upload). */
interface SecureEventRequest {
    @FormUrlEncoded
    @POST("/gsdk/secure/event/upload")
    fun secureEventUpload(
        @Field("event_name") eventName: String,
        @Field("ext") ext: String,
        @Field("biz_code") bizCode: String
    ): Call<SecureEventUploadResponse>
}
