/*
 * Mutable snapshot of one download: source URL, target path, status and byte counts. The sizes are
 * boxed Longs, so either may be null and then prints as null.
 */
package com.bytedance.game.showmaker.api.core.model;

public class MakerDownloadInfo {

    public String url;
    public String filePath;
    public MakerDownloadStatus status;
    public Long totalSize;
    public Long downloadSize;


    @Override
    public String toString() {
        return "MakerDownloadInfo{" +
                "url='" + url + '\'' +
                ", filePath='" + filePath + '\'' +
                ", status=" + status +
                ", totalSize=" + totalSize +
                ", downloadSize=" + downloadSize +
                '}';
    }
}
