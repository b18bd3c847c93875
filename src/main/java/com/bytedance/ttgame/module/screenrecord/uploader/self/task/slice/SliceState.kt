package com.bytedance.ttgame.module.screenrecord.uploader.self.task.slice

import com.bytedance.ttgame.module.screenrecord.uploader.self.api.SliceUploadTransferData

/**
 * A slice's upload state: 0 waiting, 1 uploading, 2 uploaded (resultData holds what the merge
 * needs), 3 failed (errorCode/errorMessage say why).
 */
internal class SliceState {
    @Volatile
    var state: Int = 0
        private set
    var resultData: SliceUploadTransferData? = null
        private set
    var errorCode: Int = 0
        private set
    var errorMessage: String? = null
        private set

    fun changeState(state: Int, data: SliceUploadTransferData? = null, errorCode: Int = 0, errorMessage: String? = null) {
        this.resultData = data
        this.errorCode = errorCode
        this.errorMessage = errorMessage
        this.state = state
    }
}
