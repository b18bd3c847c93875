/*
 * Intent extra keys and the log-tag prefix shared by the service, activity and initializer code.
 */
package com.bytedance.game.showmaker.service

object ShowMakerKeys {
    const val APP_TAG = "ShowMaker"
    const val KEY_REQUEST_CODE = "service_request_code"
    const val KEY_TAG = "service_tag"
    const val KEY_CLASS = "service_class"
    const val KEY_CLIENT = "key_client"
    const val KEY_CMD = "key_cmd"

    @JvmStatic
    fun makeTag(tag: String): String {
        // For example, makeTag("RemoteService") gives "ShowMaker::RemoteService".
        return "$APP_TAG::$tag"
    }
}
