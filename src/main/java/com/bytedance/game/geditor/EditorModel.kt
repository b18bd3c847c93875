/*
 * Holds the inputs of one edit job: context, video, audio and sticker clip lists, output path,
 * encode setting and an optional callback, which MediaEditorEngine reads when a job runs.
 */
package com.bytedance.game.geditor

import android.content.Context
import com.bytedance.game.geditor.api.GMediaEditor
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.model.inner.InnerAudioClip
import com.bytedance.game.geditor.model.inner.InnerSticker
import com.bytedance.game.geditor.model.inner.InnerVideoClip
import java.util.LinkedList

open class EditorModel {

    var errorCallback: GMediaEditor.VideoProcessorCallback? = null
    var appContext: Context
    var videoClips: LinkedList<InnerVideoClip>
    var audioClips: LinkedList<InnerAudioClip>
    var imageClips: LinkedList<InnerSticker>
    var outputPath: String
    var encodeSetting: GVideoEncodeSetting

    constructor(appContext: Context) {
        this.appContext = appContext
        videoClips = LinkedList<InnerVideoClip>()
        audioClips = LinkedList<InnerAudioClip>()
        imageClips = LinkedList<InnerSticker>()
        outputPath = ""
        // All four encode values start at zero and outputPath starts empty; the engine passes both
        // on unchanged, so callers set them before processing.
        encodeSetting = GVideoEncodeSetting(0, 0, 0, 0)
    }
}
