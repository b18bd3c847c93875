/*
 * Result of saving an image: a code with the saved file, or a code with a message.
 */
package com.bytedance.ttgame.module.rn.api;

import java.io.File;

public interface ISaveImageListener {
    void onSuccess(int code, File image);

    void onFail(int code, String message);
}
