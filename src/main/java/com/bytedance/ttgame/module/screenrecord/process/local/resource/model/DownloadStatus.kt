package com.bytedance.ttgame.module.screenrecord.process.local.resource.model

/** A resource download's state. */
enum class DownloadStatus { DOING, FINISH, FAILED }
