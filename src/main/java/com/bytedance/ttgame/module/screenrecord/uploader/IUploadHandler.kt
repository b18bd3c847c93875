/*
 * The channel uploaders use to post a message code with an optional payload.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

interface IUploadHandler {
    fun sendMsg(what: Int, obj: Any? = null)
}
