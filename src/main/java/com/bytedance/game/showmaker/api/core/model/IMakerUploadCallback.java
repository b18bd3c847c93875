package com.bytedance.game.showmaker.api.core.model;

import java.util.Map;

/**
 * Progress arrives through onProgress; the outcome arrives through onSuccess or onFailed.
 */
public interface IMakerUploadCallback {

    /**
     * 上传成功
     *
     * @param uploadResults Key 是视频的绝对路径；Value 是这个视频上传到服务器返回的唯一标记
     */
    void onSuccess(Map<String, String> uploadResults);

    /**
     * 上传失败
     */
    void onFailed(MakerError error);


    /**
     * 上传中，进度会有回调
     */
    void onProgress(float progress);
}
