package com.bytedance.ttgame.module.screenrecord.api

import android.content.Context
import com.bytedance.ttgame.framework.module.spi.IModuleApi
import org.json.JSONObject

/**
 * The local video editor: its resources (download, cache), the editor run that joins the cut
 * videos (startVESDKProcess answers 0 or an IVECompileListener code) and highlight covers.
 */
interface IVEVideoEditorService : IModuleApi {
    fun init(app: Context)

    /** Waits until no other editor run holds the editor. */
    fun acquireLock()

    fun startVESDKProcess(
        needCutIn: Boolean,
        cutInPathList: List<String>,
        sourcePath: String?,
        resultVideoPath: String,
        resultThumbPath: String
    ): Int

    fun stopVESDKProcess()

    fun setProgressCallback(progressable: IProgressable?)

    fun getLocalEditorProtocolVersion(): Int

    fun getSDKEditVersion(): Int

    fun requestNeedUpdate(callback: INeedUpdateCallback)

    fun downloadMaterial(callback: IDownloadMaterialCallback)

    fun calculateCacheSize(callback: ICalculateCacheCallback)

    fun clearCache()

    fun checkLocalEditorRes(localEditorInfoList: Any, callback: BridgeListener)

    fun generateHighLightCover(
        processTracker: Any,
        videoPath: String,
        localEditorExtra: JSONObject?,
        coverInfo: String?,
        callback: GenerateHighLightCoverListener?
    )
}
