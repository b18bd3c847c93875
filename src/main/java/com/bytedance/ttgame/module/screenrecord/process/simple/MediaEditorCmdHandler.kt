/*
 * Routes media-editor commands that arrive in a service Intent. A light-process command unpacks
 * the serialized video, music, sticker and output settings, an output path and a task id. It
 * passes them to MediaEditorWorker with a callback bound to the client proxy and the service. A
 * cancel command asks the worker to cancel a task by id, and its lambda then takes the service out
 * of the foreground and stops it. Any other command string is ignored. All command names share the
 * media_editor prefix.
 */
package com.bytedance.ttgame.module.screenrecord.process.simple

import android.app.Service
import android.content.Context
import android.content.Intent
import com.bytedance.ttgame.module.screenrecord.IReplayLibLoader
import com.bytedance.ttgame.module.screenrecord.IVideoEditorClient
import com.bytedance.ttgame.module.screenrecord.api.ISimpleStickerInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleBGMInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleVideoInfo
import com.bytedance.ttgame.module.screenrecord.process.IEditorCmdHandler
import com.bytedance.ttgame.module.screenrecord.process.Worker

internal object MediaEditorCmdHandler : IEditorCmdHandler {

    /**
     * Left empty, so this handler loads no library itself.
     */
    override fun setLibLoader(context: Context, libLoader: IReplayLibLoader) {

    }

    override fun onHandleIntent(cmd: String, intent: Intent, clientProxy: IVideoEditorClient, service: Service) {
        when(cmd) {
            CMD_LIGHT_PROCESS -> {
                // Each extra is cast without a null check, so a missing or wrongly typed extra
                // throws here; a missing task id becomes an empty string.
                MediaEditorWorker.lightProcess(
                    intent.getSerializableExtra(KEY_SIMPLE_VIDEO_INFO_LIST) as ArrayList<SimpleVideoInfo>,
                    intent.getSerializableExtra(KEY_SIMPLE_BGM_INFO_LIST) as ArrayList<SimpleBGMInfo>,
                    intent.getSerializableExtra(KEY_STICKER_INFO_LIST) as ArrayList<ISimpleStickerInfo>,
                    intent.getSerializableExtra(KEY_SIMPLE_OUTPUT_INFO) as SimpleOutputInfo,
                    intent.getSerializableExtra(KEY_OUTPUT_MP4_PATH) as String,
                    service.applicationContext,
                    intent.getStringExtra(Worker.KEY_TASK_ID) ?: "",
                    Worker.CommandCallback(clientProxy, cmd, service, true)
                )
            }
            CMD_CANCEL_MEDIA_EDITOR -> {
                // The service shuts down only inside the callback given to the worker, so its
                // timing depends on when the worker calls it.
                MediaEditorWorker.cancelMediaEditor(intent.getStringExtra(Worker.KEY_TASK_ID) ?: "") {
                    service.stopForeground(true)
                    service.stopSelf()
                }
            }
        }
    }

    private const val MEDIA_EDITOR_CMD = "media_editor"

    const val CMD_LIGHT_PROCESS = "${MEDIA_EDITOR_CMD}_light_process"
    const val CMD_CANCEL_MEDIA_EDITOR = "${MEDIA_EDITOR_CMD}_cancel"

    const val KEY_SIMPLE_VIDEO_INFO_LIST = "simple_video_info_list"
    const val KEY_SIMPLE_BGM_INFO_LIST = "simple_bgm_info_list"
    const val KEY_STICKER_INFO_LIST = "sticker_info_list"
    const val KEY_SIMPLE_OUTPUT_INFO = "simple_output_info"
    const val KEY_IN_MP4_PATH = "in_mp4_path"
    const val KEY_OUTPUT_MP4_PATH = "output_mp4_path"
}
