/*
 * Sends a secure event upload request through a service created from the given IRetrofit, and only
 * logs the outcome, so the caller gets nothing back. Null arguments are sent as empty strings. The
 * call is enqueued, so exactly one of the two callbacks below runs later.
 */
package com.bytedance.ttgame.module.screenrecord.secureevent

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.main.internal.net.IRetrofit
import timber.log.Timber

class SecureEventHelper {
  companion object {

    fun secureEventUpload(retrofit: IRetrofit, eventName: String?, ext: String?, bizCode: String?) {

      retrofit.create(SecureEventRequest::class.java)
        .secureEventUpload(eventName.orEmpty(), ext.orEmpty(), bizCode.orEmpty())
        .enqueue(object : Callback<SecureEventUploadResponse> {
          override fun onFailure(call: Call<SecureEventUploadResponse>?, t: Throwable?) {
            Timber.tag("screenrecord-debug").d("secureEventUpload -> event upload failed: ${t?.toString()}")
          }

          override fun onResponse(call: Call<SecureEventUploadResponse>?, response: SsResponse<SecureEventUploadResponse>?) {
            // A missing response or body logs the code as "null" and an empty message instead of
            // throwing.
            Timber.tag("screenrecord-debug").d("secureEventUpload -> event upload result: code = ${response?.body()?.code ?: "null"}, message: ${response?.body()?.message ?: ""}")
          }
        })
    }
  }
}
