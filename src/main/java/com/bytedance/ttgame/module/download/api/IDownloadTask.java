package com.bytedance.ttgame.module.download.api;

/** One download of the download module. */
public interface IDownloadTask {
    void start();

    void delete(boolean deleteFile);

    void subscribe(IDownloadListener listener);

    void unSubscribe();

    DownloadStatusInfo queryDownloadInfo();
}
