/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): the preview of given items, shown by
 * GumihoDispatchPictureSelectorActivity. */
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureSelectorStyle;

import java.util.ArrayList;

public class PictureSelectionPreviewModel {
    private final Context context;
    private final PictureSelectionConfig config = new PictureSelectionConfig();

    PictureSelectionPreviewModel(Context context) {
        this.context = context;
    }

    public PictureSelectionPreviewModel setSelectorUIStyle(PictureSelectorStyle style) { config.selectorStyle = style; return this; }
    public PictureSelectionPreviewModel setImageEngine(ImageEngine engine) { config.imageEngine = engine; return this; }
    public PictureSelectionPreviewModel isPreviewFullScreenMode(boolean full) { config.isPreviewFullScreenMode = full; return this; }
    public PictureSelectionPreviewModel isSupportBottomDownloadDialog(boolean download) { config.isSupportBottomDownloadDialog = download; return this; }
    public PictureSelectionPreviewModel isShowSelectedPosition(boolean show) { config.isShowSelectedPosition = show; return this; }

    /**
     * isDisplayDelete is ignored in this stub, while PictureSelector then offers a delete control
     * in the preview.
     */
    public void startActivityPreview(int position, boolean isDisplayDelete, ArrayList<LocalMedia> list) {
        start(position, list, false);
    }

    /** The fork's dispatch preview: shown in the picker's own process. */
    public void startDispatchActivityPreview(int position, boolean isDisplayDelete, ArrayList<LocalMedia> list) {
        start(position, list, true);
    }

    /**
     * Only the paths, position and the full-screen, download and dispatch flags go into the
     * intent, so the image engine set here goes unused, whereas PictureSelector's preview loads
     * its images through that engine.
     */
    private void start(int position, ArrayList<LocalMedia> list, boolean dispatch) {
        ArrayList<String> paths = new ArrayList<>();
        for (LocalMedia media : list) {
            paths.add(media.getAvailablePath());
        }
        Intent intent = new Intent(context, GumihoDispatchPictureSelectorActivity.class);
        intent.putStringArrayListExtra(GumihoDispatchPictureSelectorActivity.EXTRA_PATHS, paths);
        intent.putExtra(GumihoDispatchPictureSelectorActivity.EXTRA_POSITION, position);
        intent.putExtra(GumihoDispatchPictureSelectorActivity.EXTRA_FULL_SCREEN, config.isPreviewFullScreenMode);
        intent.putExtra(GumihoDispatchPictureSelectorActivity.EXTRA_DOWNLOAD, config.isSupportBottomDownloadDialog);
        intent.putExtra(GumihoDispatchPictureSelectorActivity.EXTRA_DISPATCH, dispatch);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
