/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): a picker's settings, as PictureSelectionModel builds them. */
package com.luck.picture.lib.config;

import com.luck.picture.lib.engine.CompressEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.SandboxFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnSelectLimitTipsListener;
import com.luck.picture.lib.style.PictureSelectorStyle;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionConfig {
    public int chooseMode = SelectMimeType.ofImage();
    public ImageEngine imageEngine;
    public CompressEngine compressEngine;
    public SandboxFileEngine sandboxFileEngine;
    public OnSelectLimitTipsListener limitTipsListener;
    public PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
    public int selectMaxDurationSecond;
    public int imageSpanCount = 4;
    public boolean isGif;
    public int maxSelectNum = 9;
    public List<LocalMedia> selectedResult = new ArrayList<>();
    public boolean isDisplayCamera;
    public long filterMinFileSize;
    public List<String> queryOnlyMimeTypes = new ArrayList<>();
    public boolean isPreviewFullScreenMode;
    public boolean isSupportBottomDownloadDialog;
    public boolean isShowSelectedPosition;
}
