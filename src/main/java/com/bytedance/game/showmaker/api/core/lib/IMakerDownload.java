/*
 * Turns a download parameter into a task the caller starts, subscribes to and deletes.
 */
package com.bytedance.game.showmaker.api.core.lib;

import com.bytedance.game.showmaker.api.core.model.IMakerDownloadTask;
import com.bytedance.game.showmaker.api.core.model.MakerDownloadParam;

public interface IMakerDownload {

    IMakerDownloadTask download(MakerDownloadParam param);
}
