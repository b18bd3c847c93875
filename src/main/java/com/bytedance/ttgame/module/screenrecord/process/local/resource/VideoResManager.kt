/*
 * Lays out a cache tree of editing-resource folders (video, bgm, image, text/font) under the app's
 * external cache directory, and finds which remote resources of a batch of local editor infos are
 * missing so they can be downloaded in one batch. initDirs must run first, because it sets every
 * lateinit directory and the stored context. checkLocalEditorRes asks LocalNet whether the
 * resource zip is current, picks either the main tree or a parallel temp tree, and writes that
 * choice into each item's resDirPath. clearCache deletes both trees and rebuilds them through
 * initDirs.
 */
package com.bytedance.ttgame.module.screenrecord.process.local.resource

import android.content.Context

import com.bytedance.ttgame.module.screenrecord.LocalEditorInfo
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.IProgressable
import com.bytedance.ttgame.module.screenrecord.net.VEResZipInfo
import com.bytedance.ttgame.module.screenrecord.net.VEResZipStatus

import io.reactivex.Observable

import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet

import kotlin.Pair

object VideoResManager {

    // 录屏SDK编辑协议版本
    const val PROTOCOL_VERSION = 1

    // 录屏SDK编辑版本
    const val SDK_EDIT_VERSION = 1

    private const val DIR_RES_VIDEO = "video"
    private const val DIR_RES_BGM = "bgm"
    private const val DIR_RES_IMAGE = "image"
    private const val DIR_RES_TEXT_FONT = "text/font"

    /**
     * Only VIDEO_SOURCE_NEED_DOWNLOAD is compared in this file; any other videoSource value, this
     * one included, is skipped for download.
     */
    const val VIDEO_SOURCE_LOCAL_CUT = 0 // 本地截图（CutSame工程文件）
    const val VIDEO_SOURCE_NEED_DOWNLOAD = 1 // 需要拉取的视频资源


    /**
     * These fields are unset until initDirs runs, so reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dirVeResRoot: File // ve_res_dir(根目录)
    lateinit var dirResVideo: File // ve_res_dir/video
    lateinit var dirResBgm: File // ve_res_dir/bgm
    lateinit var dirResImage: File // ve_res_dir/image
    lateinit var dirResTextFont: File // ve_res_dir/text/font
    lateinit var dirTempRoot: File // ve_res_temp_dir(临时文件目录)

    private lateinit var appContext: Context

    /**
     * The context is kept so that clearCache can rebuild the same paths later without a caller
     * supplying one.
     */
    fun initDirs(context: Context) {
        appContext = context

        dirVeResRoot = File(context.externalCacheDir, "ve_res_dir")
        LocalUtil.createDir(dirVeResRoot)
        dirResVideo = LocalUtil.createDir(File(dirVeResRoot, DIR_RES_VIDEO))
        dirResBgm = LocalUtil.createDir(File(dirVeResRoot, DIR_RES_BGM))
        dirResImage = LocalUtil.createDir(File(dirVeResRoot, DIR_RES_IMAGE))
        dirResTextFont = LocalUtil.createDir(File(dirVeResRoot, DIR_RES_TEXT_FONT))

        // The temp root is a sibling of ve_res_dir, not a child, so size and clear operations must
        // treat it separately.
        dirTempRoot = LocalUtil.createDir(File(appContext.externalCacheDir, "ve_res_temp_dir"))
    }

    /**
     * 本地CutSame工程文件依赖资源的下载
    1. 如果拉取最新的ve_res.zip时已是最新，则直接在ve_res_dir/中查找依赖的资源文件是否存在，不存在则下载（已存在则不需要下载）
    2. 如果拉取最新的ve_res.zip有更新时，依赖的资源下载到临时目录ve_res_temp_dir/中
     * @param localEditorInfoList 本地编辑参数
     * @param progressable 可以为空，不需要监听下载进度时传null
     */
    fun checkLocalEditorRes(
        localEditorInfoList: List<LocalEditorInfo>,
        progressable: IProgressable? = null
    ): Observable<Int> {

        // The returned Observable emits whatever batchDownloadRes emits, and the scan below runs
        // once for each VEResZipInfo that requestNeedUpdate emits.
        return LocalNet.requestNeedUpdate()
            .flatMap { veResZipInfo: VEResZipInfo ->

                var targetDirResVideo = dirResVideo
                var targetDirResBgm = dirResBgm
                var targetDirResImage = dirResImage
                var targetDirResTextFont = dirResTextFont
                // Any status other than NEWEST sends every category to the temp tree; the main
                // tree is used only when the zip is already current.
                if (veResZipInfo.veResZipStatus != VEResZipStatus.NEWEST) {
                    // 资源需要更新: 先放到临时目录中
                    val tempRoot = LocalUtil.createDir(dirTempRoot)
                    targetDirResVideo =
                        LocalUtil.createDir(File(tempRoot, DIR_RES_VIDEO))
                    targetDirResBgm =
                        LocalUtil.createDir(File(tempRoot, DIR_RES_BGM))
                    targetDirResImage =
                        LocalUtil.createDir(File(tempRoot, DIR_RES_IMAGE))
                    targetDirResTextFont = LocalUtil.createDir(
                        File(
                            tempRoot,
                            DIR_RES_TEXT_FONT
                        )
                    )
                }

                val resList =
                    Collections.synchronizedList(ArrayList<Pair<String, String>>())
                for (editorInfo in localEditorInfoList) {
                    // 视频资源
                    editorInfo.videoList.forEach { video ->
                        // 拉取的视频资源下载: 录屏本地截图不需要下载
                        if (video.videoSource == VIDEO_SOURCE_NEED_DOWNLOAD) {
                            // resDirPath is assigned before filePath() is called, and the same
                            // order is kept in each of the four blocks.
                            video.resDirPath =
                                targetDirResVideo.absolutePath
                            val videoResFile = File(video.filePath())
                            if (!videoResFile.exists()) {
                                resList.add(Pair(video.url, videoResFile.absolutePath))
                            }
                        }
                    }

                    // 背景音乐资源下载
                    editorInfo.bgmList.forEach { bgm ->
                        if (bgm.url.isEmpty()) {
                            // An empty URL is only logged; the item still gets its directory and,
                            // if its file is missing, is queued with the empty URL.
                            Util.errorLog("findNeedDownloadRes: bgm url can not be empty !")
                        }
                        bgm.resDirPath = targetDirResBgm.absolutePath
                        val bgmResFile = File(bgm.filePath())
                        if (!bgmResFile.exists()) {
                            resList.add(Pair(bgm.url, bgmResFile.absolutePath))
                        }
                    }

                    // 图片资源下载
                    editorInfo.imageList.forEach { image ->
                        if (image.url.isEmpty()) {
                            Util.errorLog("findNeedDownloadRes: image url can not be empty !")
                        }
                        image.resDirPath = targetDirResImage.absolutePath
                        val imageResFile = File(image.filePath())
                        if (!imageResFile.exists()) {
                            resList.add(Pair(image.url, imageResFile.absolutePath))
                        }
                    }

                    // 字体资源下载
                    editorInfo.textList.forEach { text ->
                        if (text.fontUrl.isEmpty()) {
                            Util.errorLog("findNeedDownloadRes: font url can not be empty !")
                        }
                        text.resDirPath = targetDirResTextFont.absolutePath
                        val fontResFile = File(text.filePath())
                        if (!fontResFile.exists()) {
                            resList.add(Pair(text.fontUrl, fontResFile.absolutePath))
                        }
                    }
                }

                // 去重后再下载
                val set = HashSet<String>()
                val filterResList = ArrayList<Pair<String, String>>()
                resList.forEach {
                    // 按目标文件路径去重，避免重复下载同一资源
                    if (set.add(it.second)) {
                        filterResList.add(it)
                    }
                }
                // A null progressable is passed through unchanged, and the tag names this batch
                // inside LocalNet.
                LocalNet.batchDownloadRes(filterResList, progressable, "download_video_res")
            }
    }

    // VideoResManager管理的资源占用空间
    fun calculateCacheSize(): Long {
        // Because the temp root lies outside ve_res_dir, adding the two sizes does not count any
        // file twice.
        return LocalUtil.calculateDirSize(dirVeResRoot) + LocalUtil.calculateDirSize(dirTempRoot)
    }


    fun clearCache() {
        Util.removeDir(dirVeResRoot.absolutePath)
        Util.removeDir(dirTempRoot.absolutePath)
        // Recreates the folder layout with the saved context, so the lateinit fields point at the
        // new paths; this needs an earlier initDirs call, or appContext is unset.
        initDirs(appContext)
    }
}
