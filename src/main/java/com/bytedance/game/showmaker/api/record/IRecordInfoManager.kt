package com.bytedance.game.showmaker.api.record

/** The files a finished recording round left, by round id. */
interface IRecordInfoManager {
    fun getRecordVideoFile(roundId: String?): RecordVideoFileResult?

    fun getRecordAudioFile(roundId: String?): RecordAudioFileResult?

    fun deleteRecordInfo(roundId: String?)
}
