/*
 * Returns parsed media info per file path and media type, calling FFmpegCmd only when no matching
 * entry exists and keeping every successful result in memory.
 */
package com.bytedance.game.geditor.model

import com.bytedance.game.geditor.ffmpeg.FFmpegLibrary
import com.bytedance.game.geditor.util.FileUtil
import com.bytedance.game.gffmpeg.FFmpegCmd

class MediaInfoCache {

    private val cache = ArrayList<MediaInfo>()

    fun obtainInfo(mediaType: MediaType, mediaPath: String): MediaInfo? {
        FFmpegLibrary.isLibraryReady()
        if (!FileUtil.isUsable(mediaPath)) {
            return null
        }
        var mediaInfo: MediaInfo? = null
        // Searches newest first over entries that are only appended, so a match on path and type
        // is reused even if the file has since changed.
        for (index in cache.size - 1 downTo 0) {
            val item = cache[index]
            if (item.mediaType == mediaType && item.filePath == mediaPath) {
                mediaInfo = item
                break
            }
        }
        if (mediaInfo == null) {
            val srcInfo = FFmpegCmd.parseMediaInfo(mediaPath, mediaType.ordinal)
            // Unreadable media or a non-positive duration yields null and is not cached, so the
            // next call parses again.
            if (srcInfo == null || srcInfo.durationUs <= 0) {
                return null
            }
            mediaInfo = MediaInfo(mediaPath, mediaType, srcInfo)
            cache.add(mediaInfo)
        }
        return mediaInfo
    }

}
