/*
 * Holds a nullable upload_id read from a response, defaulting to an empty string.
 */
package com.bytedance.ttgame.module.screenrecord.net

data class OnlineResponse(
    var upload_id: String? = ""
)
