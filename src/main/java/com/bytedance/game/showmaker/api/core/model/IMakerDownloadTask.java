/*
 * Handle for one download: start, attach or detach a listener, delete, query state.
 */
package com.bytedance.game.showmaker.api.core.model;

public interface IMakerDownloadTask {

    void start();

    void subscribe(IMakerDownloadCallback callback);

    void unSubscribe();

    void delete();

    MakerDownloadInfo queryDownloadInfo();
}
