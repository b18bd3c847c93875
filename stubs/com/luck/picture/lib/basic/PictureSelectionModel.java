/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): a picker's settings and its start. The stand-in
 * picker takes the preselected items and then the newest MediaStore items that pass the settings,
 * up to the maximum, as the user's choice; see MediaStorePicker.
 */
package com.luck.picture.lib.basic;

import android.content.Context;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.SandboxFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.interfaces.OnSelectLimitTipsListener;
import com.luck.picture.lib.style.PictureSelectorStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PictureSelectionModel {
    private final Context context;
    final PictureSelectionConfig config = new PictureSelectionConfig();

    PictureSelectionModel(Context context, int chooseMode) {
        this.context = context;
        config.chooseMode = chooseMode;
    }

    public PictureSelectionModel setImageEngine(ImageEngine engine) { config.imageEngine = engine; return this; }
    public PictureSelectionModel setCompressEngine(CompressEngine engine) { config.compressEngine = engine; return this; }
    public PictureSelectionModel setSandboxFileEngine(SandboxFileEngine engine) { config.sandboxFileEngine = engine; return this; }
    public PictureSelectionModel setSelectMaxDurationSecond(int seconds) { config.selectMaxDurationSecond = seconds; return this; }
    public PictureSelectionModel setSelectLimitTipsListener(OnSelectLimitTipsListener listener) { config.limitTipsListener = listener; return this; }
    public PictureSelectionModel setSelectorUIStyle(PictureSelectorStyle style) { config.selectorStyle = style; return this; }
    public PictureSelectionModel setImageSpanCount(int count) { config.imageSpanCount = count; return this; }
    /**
     * This setter and the next two, like isMaxSelectEnabledMask, ignore their arguments and only
     * return this, while PictureSelector stores each setting in its config for the picker to use.
     */
    public PictureSelectionModel isPageStrategy(boolean page, boolean filterInvalid) { return this; }
    public PictureSelectionModel isDisplayTimeAxis(boolean display) { return this; }
    public PictureSelectionModel isOriginalControl(boolean control) { return this; }
    public PictureSelectionModel isGif(boolean gif) { config.isGif = gif; return this; }
    public PictureSelectionModel setMaxSelectNum(int max) { config.maxSelectNum = max; return this; }
    public PictureSelectionModel isDisplayCamera(boolean display) { config.isDisplayCamera = display; return this; }
    public PictureSelectionModel isMaxSelectEnabledMask(boolean mask) { return this; }
    public PictureSelectionModel setFilterMinFileSize(long kb) { config.filterMinFileSize = kb; return this; }

    public PictureSelectionModel setSelectedData(List<LocalMedia> selected) {
        config.selectedResult = selected == null ? new ArrayList<>() : new ArrayList<>(selected);
        return this;
    }

    public PictureSelectionModel setQueryOnlyMimeType(String... types) {
        config.queryOnlyMimeTypes = new ArrayList<>(Arrays.asList(types));
        config.queryOnlyMimeTypes.remove("");
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        // No picker screen opens here, unlike PictureSelector, which starts its picker activity
        // and calls the listener only once the user confirms or cancels; MediaStorePicker makes
        // the choice at once instead.
        MediaStorePicker.pick(context, config, listener);
    }

    /**
     * The fork's dispatch start: the picker runs with the given settings and with the engines
     * registered for the picker's process (GumihoDispatchPictureSelectorActivity), where set.
     */
    public void forResultDispatch(boolean enableCompress, String mimeType, int maxVideoSeconds, String maxTipText,
                                  int spanCount, boolean enableGif, int maxCount, boolean enableCapture,
                                  List<LocalMedia> selected, OnResultCallbackListener<LocalMedia> listener) {
        config.chooseMode = "video".equals(mimeType) ? SelectMimeType.ofVideo()
                : "all".equals(mimeType) ? SelectMimeType.ofAll() : SelectMimeType.ofImage();
        config.selectMaxDurationSecond = maxVideoSeconds;
        config.imageSpanCount = spanCount;
        config.isGif = enableGif;
        config.maxSelectNum = maxCount;
        config.isDisplayCamera = enableCapture;
        setSelectedData(selected);
        IPictureSelectorEngineRegister register = GumihoDispatchPictureSelectorActivity.pictureSelectorEngineRegister;
        if (register != null) {
            config.imageEngine = register.getImageEngine();
            config.sandboxFileEngine = register.getSandBoxFileEngine();
            config.compressEngine = register.getCompressEngine();
        }
        if (!enableCompress) {
            config.compressEngine = null;
        }
        forResult(listener);
    }
}
