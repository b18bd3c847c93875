/*
 * Declares the contract for a highlight processing task: a task id, a start call that reports
 * through PostProcessCallback, saving to the server, a web traffic lookup, and collection and
 * key-moment queries that all answer through callbacks, plus mutable fields that implementations
 * share, namely the network client, both configs, a handler, the cut mode, the progress value and
 * the upload speed.
 */
package com.bytedance.ttgame.module.screenrecord.task

import android.os.Handler

import androidx.lifecycle.MutableLiveData

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.FuncType
import com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.QueryCollectionCallback
import com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback
import com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback
import com.bytedance.ttgame.module.screenrecord.net.VideoNet

interface IHighlightProcessTask : IProcessTask {

    fun getTaskId(): String

    fun startProcess(callback: PostProcessCallback)

    fun saveToServer(callback: SaveToServerCallback)

    fun getWebTraffic(cpJson: String?, funcType: FuncType, callback: WebTrafficCallback)

    fun needToAdd(): Boolean

    /**
     * functionType defaults to null, so callers may pass only the callback; hasKeyMoment below
     * follows the same rule.
     */
    fun hasCollection(functionType: String? = null, callback: QueryCollectionCallback)

    fun hasKeyMoment(functionType: String? = null, callback: QueryKeyMomentCallback)

    var mCpJson: String

    /**
     * Upload speed is held in LiveData, so observers can follow the value as it changes rather
     * than reading it once.
     */
    var mUploadMaxSpeed: MutableLiveData<Int>

    var mProgress: Float

    var mVideoNet: VideoNet

    var mConfig: Config

    var mMainHandler: Handler

    var mProcessConfig: ProcessConfig

    var mCutMode: CutMode?
}
