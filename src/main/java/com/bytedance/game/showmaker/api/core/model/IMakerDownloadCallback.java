/*
 * Download listener: progress updates plus one final error-and-info result.
 */
package com.bytedance.game.showmaker.api.core.model;

public interface IMakerDownloadCallback extends IMakerProgress{

    void onResult(MakerError makerError, MakerDownloadInfo makerDownloadInfo);
}
