/*
 * Handles local files for screen-recording post-processing: making and sizing directories, saving
 * a video frame as a thumbnail, reading image dimensions, unpacking zip archives, and naming temp
 * and random files. Most helpers catch Throwable and return false or null, while unzipFile,
 * createTempFile and renameTempFile throw instead. createTempFile and renameTempFile work as a
 * pair: the first makes an empty ".tp" file in a directory, and the second moves it to its final
 * name in that directory.
 */
package com.bytedance.ttgame.module.screenrecord.process.local.resource

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.process.local.resource.model.Thumb
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object LocalUtil {

    /**
     * Returns dir even when mkdirs fails, so the result does not prove that the folder exists.
     */
    fun createDir(dir: File): File {
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * An existing file is deleted first, so true means a fresh empty file was made; any exception
     * gives false.
     */
    fun createFile(filePath: String): Boolean {
        return try {
            val file = File(filePath)
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
        } catch (t: Throwable) {
            t.printStackTrace()
            false
        }
    }

    /**
     * A file that exists but has zero length counts as unavailable.
     */
    fun isAvailable(filePath: String): Boolean {
        val file = File(filePath)
        return file.exists() && file.length() > 0
    }

    /**
     * A missing path counts as 0 and a plain file as its own length; folders add only what the
     * files inside them hold.
     */
    fun calculateDirSize(file: File): Long {
        if (!file.exists()) {
            return 0L
        }
        if (file.isFile) {
            return file.length()
        }
        var size = 0L
        for (innerFile in file.listFiles()) {
            size += if (innerFile.isFile) {
                innerFile.length()
            } else {
                calculateDirSize(innerFile)
            }
        }
        return size
    }

    /**
     * Saves one frame to thumbPath and returns its size and path, or null when no frame is read or
     * anything throws. A negative timeUs picks the middle of the video: a duration of 10000 ms
     * gives 10000 * 1000 / 2 = 5,000,000 µs. If the duration cannot be read, 1,000,000 µs is used,
     * and the frame is compressed at quality 100.
     */
    fun createThumb(
        videoPath: String,
        thumbPath: String,
        timeUs: Long = 1000 * 1000
    , format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG): Thumb? {
        val metadataRetriever = MediaMetadataRetriever()
        return try {
            metadataRetriever.setDataSource(videoPath)
            val targetTimeUs = if (timeUs >= 0) {
                timeUs
            } else {
                try {
                    //metadata 中 duration 单位为毫秒
                    metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                        .toLong() * 1000 / 2
                } catch (t: Throwable) {
                    t.printStackTrace()
                    //默认选择第一秒作为缩略图
                    1000 * 1000L
                }
            }
            val bitmap = metadataRetriever
                .getFrameAtTime(targetTimeUs)
                ?: return null
            FileOutputStream(File(thumbPath)).use { out ->
                bitmap.compress(format, 100, out)
                out.flush()
            }
            Thumb(bitmap.width, bitmap.height, thumbPath)
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        } finally {
            // Runs on every path, including the early null return; errors from release are
            // ignored.
            try {
                metadataRetriever.release()
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
     * outHeight without decoding pixels; an unreadable file leaves them non-positive, which gives
     * null.
     */
    fun parseImageSize(imagePath: String): Thumb? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        return try {
            BitmapFactory.decodeFile(imagePath, options)
            if (options.outWidth > 0 && options.outHeight > 0) {
                Thumb(options.outWidth, options.outHeight, imagePath)
            } else {
                null
            }
        } catch (oom: Throwable) {
            oom.printStackTrace()
            null
        }
    }

    /**
     * @param zipFile 需要解压的zip文件
     * @param destDir 解压目标文件夹
     */
    @Throws(IOException::class)
    fun unzipFile(zipFile: File, destDir: File) {
        // Writes each file entry under destDir, overwriting files with the same name; IOExceptions
        // reach the caller, and the archive is closed either way.
        val zip = ZipFile(zipFile)
        try {
        var fileIn: InputStream? = null
        var fileOut: FileOutputStream? = null
        val entries = zip.entries()
        var entry: ZipEntry?
        while (entries.hasMoreElements()) {
            entry = entries.nextElement()
            // Folders are created from file paths below, so directory entries are skipped; names
            // containing MACOSX are dropped.
            if (entry.isDirectory || entry.name.contains("MACOSX")) {
                continue
            }
            val file = File(destDir, entry.name)
            // The added separator stops a sibling such as /data/out2 from passing as inside
            // /data/out. The first entry that resolves outside destDir ends the loop, so later
            // entries are not written and earlier ones remain.
            if (!file.canonicalPath.startsWith(destDir.canonicalPath + File.separator)) {
                // 校验不通过
                break
            }
            if (!file.parentFile!!.exists()) {
                file.parentFile!!.mkdirs()
            }
            try {
                fileIn = zip.getInputStream(entry)
                fileOut = FileOutputStream(file)
                val buffer = ByteArray(2048)
                var len: Int
                len = fileIn.read(buffer)
                while (len != -1) {
                    fileOut.write(buffer, 0, len)
                    len = fileIn.read(buffer)
                }
                fileOut.flush()
            } finally {
                // Close errors are ignored so they do not hide an exception thrown by the copy.
                fileOut?.apply {
                    try {
                        close()
                    } catch (t: Throwable) {
                    }
                }
                fileIn?.apply {
                    try {
                        close()
                    } catch (t: Throwable) {
                    }
                }
            }
        }
        } finally {
            zip.close()
        }
    }

    @Throws(PostProcessException::class, IOException::class)
    fun createTempFile(downloadDir: String, fileName: String): File {
        val dir = File(downloadDir)
        // If the path is a regular file, mkdirs returns false and this throws.
        if (!dir.exists() || !dir.isDirectory) {
            val mkdirResult = dir.mkdirs()
            if (!mkdirResult) {
                throw PostProcessException(reasonCode = TTDownloadErrorCode.ERROR_TEMP_FILE_CREATE_FAILED)
            }
        }
        // For example, fileName "a.mp4" at time 123 ms gives "123_a.mp4.tp".
        val savePathFile = File(dir, "${System.currentTimeMillis()}_$fileName.tp")
        if (savePathFile.exists() && savePathFile.isFile) {
            savePathFile.delete()
        }
        val createResult = savePathFile.createNewFile()
        if (!createResult) {
            throw PostProcessException(reasonCode = TTDownloadErrorCode.ERROR_TEMP_FILE_CREATE_FAILED)
        }
        return savePathFile
    }

    @Throws(PostProcessException::class)
    fun renameTempFile(downloadDir: String, fileName: String, tempFile: File): String {
        // An existing regular file at this path is deleted first, and a failed delete throws
        // before any rename is tried.
        val targetFile = File("$downloadDir/$fileName")
        if (targetFile.exists() && targetFile.isFile) {
            val deleteResult = targetFile.delete()
            if (!deleteResult) {
                throw PostProcessException(reasonCode = TTDownloadErrorCode.ERROR_TARGET_FILE_DELETE_FAILED)
            }
        }
        // renameTo reports failure only through its result, which is turned into an exception
        // here.
        val result = tempFile.renameTo(targetFile)
        if (!result) {
            throw PostProcessException(reasonCode = TTDownloadErrorCode.ERROR_TEMP_TO_TARGET_FAILED)
        }
        return targetFile.absolutePath
    }

    // 构造文件名称
    fun createRandomName(): String {
        // The UUID string has four hyphens; removing them leaves 32 hex digits after the time and
        // the underscore.
        val curTime = System.currentTimeMillis()
        val uuid = UUID.randomUUID()
        return "${curTime}_${uuid.toString().replace("-", "")}"
    }
}
