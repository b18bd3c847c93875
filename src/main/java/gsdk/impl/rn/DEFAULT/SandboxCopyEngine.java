/*
 * Copies a picked media item into the app sandbox and reports it back by index. A content URI is
 * copied into sandboxPath. When isOriginal is set, the item is copied again for originalPath and
 * is marked original only if that copy yields a non-empty path. Both copies run on the calling
 * thread before call.onCall returns the same LocalMedia with its index.
 */
package gsdk.impl.rn.DEFAULT;

import android.content.Context;
import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.SandboxFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackIndexListener;
import com.luck.picture.lib.utils.SandboxTransformUtils;

/**
 * 将选中的媒体文件复制到沙盒目录
 */
public class SandboxCopyEngine implements SandboxFileEngine {

    /**
     * 获取沙盒模式下的新路径
     *
     * @param context
     * @param isOriginal 是否同时复制原图
     * @param index
     * @param result
     * @param call
     */
    @Override
    public void onStartSandboxFileTransform(Context context, boolean isOriginal, int index, LocalMedia result, OnCallbackIndexListener<LocalMedia> call) {
        if (PictureMimeType.isContent(result.getAvailablePath())) {
            String sandboxPath = SandboxTransformUtils.copyPathToSandbox(context, result.getPath(), result.getMimeType());
            result.setSandboxPath(sandboxPath);
        }

        if (isOriginal) {
            String originalPath = SandboxTransformUtils.copyPathToSandbox(context, result.getPath(), result.getMimeType());
            result.setOriginalPath(originalPath);
            result.setOriginal(!TextUtils.isEmpty(originalPath));
        }

        // 所有的转换工作完毕后，调用call.onCall()
        call.onCall(result, index);
    }
}
