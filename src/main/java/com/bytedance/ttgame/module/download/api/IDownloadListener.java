/*
 * One callback for each kind of event; each receives a DownloadStatusInfo whose status and
 * progress describe the task at that event.
 */
package com.bytedance.ttgame.module.download.api;

/** A download task's events. */
public interface IDownloadListener {
    void onStart(DownloadStatusInfo statusInfo);

    void onPause(DownloadStatusInfo statusInfo);

    void onDelete(DownloadStatusInfo statusInfo);

    void onProgress(DownloadStatusInfo statusInfo);

    void onSuccess(DownloadStatusInfo statusInfo);

    void onFailed(DownloadStatusInfo statusInfo);
}
