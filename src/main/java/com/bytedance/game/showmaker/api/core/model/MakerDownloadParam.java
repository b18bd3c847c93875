/*
 * Input for a download: where to fetch from and where to write; the constructor stores both
 * without validation and the fields stay public.
 */
package com.bytedance.game.showmaker.api.core.model;

public class MakerDownloadParam {

    public String url;
    public String filePath;

    public MakerDownloadParam(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "MakerDownloadParam{" +
                "url='" + url + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
