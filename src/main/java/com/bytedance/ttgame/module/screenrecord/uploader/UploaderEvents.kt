package com.bytedance.ttgame.module.screenrecord.uploader

import org.json.JSONArray

/** One file's upload progress (0..1). */
data class ProgressEvent(val filePath: String, val progress: Float)

/** One file is uploaded and stored under tosKey. */
data class SingleFinishEvent(val filePath: String, val tosKey: String)

enum class LogType { APPLOG_V1, APPLOG_V3 }

/** Upload log events an uploader hands on to the app log. */
data class LogEvent(val logType: LogType, val events: JSONArray?)
