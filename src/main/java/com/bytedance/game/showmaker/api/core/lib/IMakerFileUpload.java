/*
 * Upload contract: config gives a tag and file paths, start uploads them reporting through a
 * callback, and stop, cancel and a speed cap control it.
 */
package com.bytedance.game.showmaker.api.core.lib;

import com.bytedance.game.showmaker.api.core.model.IMakerUploadCallback;
import com.bytedance.game.showmaker.api.core.model.MakerUploadType;

import java.util.List;

public interface IMakerFileUpload {

    void config(String tag, List<String> filePaths);

    void start(IMakerUploadCallback callback);

    void setMaxUploadSpeed(int bytesPerSecond);

    void stop();

    void cancel();

    MakerUploadType getUploadType();
}
