/*
 * Creates a new, unstarted download task for each request; the caller starts it and subscribes for
 * results through the returned task.
 */
package com.bytedance.game.showmaker.impl.core.download

import com.bytedance.game.showmaker.api.core.lib.IMakerDownload
import com.bytedance.game.showmaker.api.core.model.IMakerDownloadTask
import com.bytedance.game.showmaker.api.core.model.MakerDownloadParam

class MakerDownloadImpl : IMakerDownload {
    override fun download(param : MakerDownloadParam) : IMakerDownloadTask = MakerDownloadTask(param)
}
