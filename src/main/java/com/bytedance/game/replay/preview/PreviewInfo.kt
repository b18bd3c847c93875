package com.bytedance.game.replay.preview

import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.api.source.GAudioClip
import com.bytedance.game.geditor.api.source.visual.GBaseSticker
import com.bytedance.game.geditor.api.source.visual.GVideoClip

/** What a preview plays: the editor's clips, music, stickers and output setting, plus its run options. */
class PreviewInfo {
    var videoList: List<GVideoClip> = emptyList()
    var audioList: List<GAudioClip> = emptyList()
    var stickerList: List<GBaseSticker> = emptyList()
    var setting: GVideoEncodeSetting? = null
    var isDebug = false
    var isFrameDebug = false
    var soLoaderClassPath: String? = null
    var subProcessInitCallbackClassPath: String? = null
}
