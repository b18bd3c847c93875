/*
 * Storage helpers for recording. getDiskRemaining returns the free space on the data partition,
 * cached for at most one second. The path builders name per-round screen-recording and audio files
 * under MakerStorageManager.rootDir, which initStorage prepares.
 */
package com.bytedance.game.showmaker.impl.record.utils

import android.content.Context
import android.os.Environment
import android.os.StatFs
import com.bytedance.game.showmaker.lib.common.MakerStorageManager
import com.bytedance.game.showmaker.lib.common.helper.ShowMakerLog
import java.io.File

object StorageUtils {
    const val MIX_SCREEN_RECORD_DIR: String = "mix_screen_record"

    private const val ORG_SCREEN_RECORD_DIR = "org_screen_record"
    const val ORG_AUDIO_DIR: String = "org_audio"

    private var cachedFile: File? = null
    private var lastQueryTime: Long = 0L
    private var cachedRemainingBytes: Long = 0L

    fun initStorage(app: Context) {
        MakerStorageManager.ensureRootDir(app)
    }

    fun getDiskRemaining(): Long {
        // The timestamp is that of the last computed value, so a value is cached for 1 s at most.
        val t = lastQueryTime
        if (t > 0 && System.currentTimeMillis() - t < 1000) {
            ShowMakerLog.logDebug("Disk remaining(cache): $cachedRemainingBytes")
            return cachedRemainingBytes
        }
        // The timestamp is taken before the stat call, so a slow computation shortens the window
        // in which its value is reused.
        lastQueryTime = System.currentTimeMillis()
        cachedRemainingBytes = computeDiskRemaining()
        return cachedRemainingBytes
    }

    fun computeDiskRemaining(): Long {
        val rootDir = Environment.getDataDirectory()
        val statFs = StatFs(rootDir.path)
        // Available blocks times block size gives the bytes usable by the app. The log divides by
        // 2^30 to show GiB.
        val remaining = statFs.blockSizeLong * statFs.availableBlocksLong
        ShowMakerLog.logDebug("Disk remaining: ${remaining.toDouble() / (1 shl 30)} GB")
        return remaining
    }

    /**
     * Example: roundId "42" gives <rootDir>/org_screen_record_42.mp4.
     */
    fun getScreenRecordPath(roundId: String): String {
        return File(
            MakerStorageManager.rootDir,
            "${ORG_SCREEN_RECORD_DIR}_$roundId.mp4"
        ).absolutePath
    }

    fun getAudioPath(roundId: String): String {
        return File(
            MakerStorageManager.rootDir,
            "${ORG_AUDIO_DIR}_$roundId.wav"
        ).absolutePath
    }
}
