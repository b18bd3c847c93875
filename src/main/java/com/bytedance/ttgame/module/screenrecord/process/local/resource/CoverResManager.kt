package com.bytedance.ttgame.module.screenrecord.process.local.resource

import android.content.Context
import com.bytedance.ttgame.module.screenrecord.process.local.resource.model.CoverEditInfo
import org.json.JSONObject
import java.io.File

/**
 * The highlight cover's files: resources the cover edit names (images, fonts) under
 * cover_res_dir and the made covers under cover_output_dir, both in the app's external cache.
 */
internal object CoverResManager {
    lateinit var dirCoverRes: File
    lateinit var dirCoverOutput: File

    fun initDirs(context: Context) {
        dirCoverRes = LocalUtil.createDir(File(context.externalCacheDir, "cover_res_dir"))
        dirCoverOutput = LocalUtil.createDir(File(context.externalCacheDir, "cover_output_dir"))
    }

    fun calculateCacheSize(): Long =
        listOf(dirCoverRes, dirCoverOutput).sumOf { dir -> dir.walkTopDown().filter { it.isFile }.sumOf { it.length() } }

    fun clearCache() {
        listOf(dirCoverRes, dirCoverOutput).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    /** A path for a new cover file under cover_output_dir. */
    fun createCoverOutputFile(name: String): String {
        LocalUtil.createDir(dirCoverOutput)
        return File(dirCoverOutput, name).absolutePath
    }

    /**
     * The cover's images and fonts that are not on disk yet, as (url, path) pairs; each image's
     * imagePath is set to where it is (or will be) kept. Fonts are named by the extra's
     * "font_map" (family to url) when the text gives no url.
     */
    fun needDownloadResList(localEditorExtra: JSONObject?, info: CoverEditInfo): List<Pair<String, String>> {
        val list = mutableListOf<Pair<String, String>>()
        info.imageList.forEach { image ->
            image.imagePath = image.buildImagePath(dirCoverRes.absolutePath)
            if (image.url.isNotEmpty() && !File(image.imagePath).exists()) {
                list.add(Pair(image.url, image.imagePath))
            }
        }
        val fontMap = localEditorExtra?.optJSONObject("font_map")
        info.textList.forEach { text ->
            val url = text.url.ifEmpty { fontMap?.optString(text.fontFamily).orEmpty() }
            if (url.isNotEmpty()) {
                val path = File(dirCoverRes, "font_" + url.hashCode().toString(16) + ".ttf").absolutePath
                if (!File(path).exists() && list.none { it.second == path }) {
                    list.add(Pair(url, path))
                }
            }
        }
        return list
    }
}
