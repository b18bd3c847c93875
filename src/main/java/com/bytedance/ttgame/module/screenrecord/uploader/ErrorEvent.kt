/*
 * Carries an uploader error's code, message and the path of the file concerned.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

data class ErrorEvent(val errorCode: Long, val errorMsg: String, val filePath: String)
