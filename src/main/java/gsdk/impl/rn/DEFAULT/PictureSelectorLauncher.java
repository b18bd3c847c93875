/*
 * Launches the media picker library's gallery and preview screens with this module's look and
 * engines. openPicker builds title bar, bottom bar and main styles, then configures a
 * PictureSelectionModel with the Glide engine, optional compression, sandbox copying and the
 * caller's limits. It restricts the queried MIME types through setMimeTypes and delivers
 * selections to onResultListener. openPickerDispatch sets only the type and engines and hands the
 * remaining arguments to forResultDispatch. startPreview and startDispatchPreview post the preview
 * launch to the activity's UI thread, the first with a hidden title bar and a dark background, the
 * second with the library's default styling.
 */
package gsdk.impl.rn.DEFAULT;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.bytedance.ttgame.module.rn.impl.R;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.interfaces.OnSelectLimitTipsListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.DensityUtil;
import com.luck.picture.lib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器的启动器
 */
public class PictureSelectorLauncher {

    /**
     * Opens the gallery picker with this module's styling. A mimeType of "video" or "all" selects
     * that type, and any other value, null included, selects images.
     */
    public static void openPicker(final Context context, final String mimeType, final boolean enableCompress, final int spanCount,
                                  final boolean enableGif, final int maxCount,
                                  final List<LocalMedia> selectedMediaList,
                                  final boolean enableCapture,
                                  final int maxDurationSeconds,
                                  final String maxTipText,
                                  final OnResultCallbackListener<LocalMedia> onResultListener) {

        SelectMainStyle selectMainStyle = new SelectMainStyle();
        int selectMimeType = SelectMimeType.ofImage();

        // Video selection uses a plain check selector instead of numbered badges, while "all" and
        // images share the numbered selector drawable.
        if ("video".equals(mimeType)) {
            selectMimeType = SelectMimeType.ofVideo();
            selectMainStyle.setSelectNumberStyle(false);
            selectMainStyle.setSelectBackground(R.drawable.ps_default_video_selector);
        } else if ("all".equals(mimeType)) {
            selectMimeType = SelectMimeType.ofAll();
            selectMainStyle.setSelectNumberStyle(true);
            selectMainStyle.setSelectBackground(R.drawable.ps_default_num_selector);
        } else {
            selectMainStyle.setSelectNumberStyle(true);
            selectMainStyle.setSelectBackground(R.drawable.ps_default_num_selector);
        }

        // The settings from here on apply to every mime type: the preview checkbox is not
        // numbered, and a gallery strip of the selected items is shown in preview.
        selectMainStyle.setPreviewSelectNumberStyle(false);
        selectMainStyle.setPreviewDisplaySelectGallery(true);
        selectMainStyle.setPreviewSelectBackground(R.drawable.ps_preview_checkbox_selector);
        selectMainStyle.setSelectNormalBackgroundResources(R.drawable.ps_select_complete_normal_bg);
        selectMainStyle.setSelectNormalTextColor(ContextCompat.getColor(context, R.color.ps_color_white));
        selectMainStyle.setSelectNormalText(context.getString(R.string.ps_send));
        selectMainStyle.setAdapterPreviewGalleryBackgroundResource(R.drawable.ps_preview_gallery_bg);
        // dip2px converts dp for the current screen, so at density 3 each preview gallery item is
        // 156 px, and the 6 dp margin below becomes 18 px.
        selectMainStyle.setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(context, 52));
        selectMainStyle.setPreviewSelectText(context.getString(R.string.ps_select));
        selectMainStyle.setPreviewSelectTextSize(14);
        selectMainStyle.setPreviewSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white));
        selectMainStyle.setPreviewSelectMarginRight(DensityUtil.dip2px(context, 6));
        selectMainStyle.setSelectBackgroundResources(R.drawable.ps_select_complete_bg);
        selectMainStyle.setSelectText(context.getString(R.string.ps_send));
        selectMainStyle.setSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white));
        selectMainStyle.setMainListBackgroundColor(Color.WHITE);

        selectMainStyle.setCompleteSelectRelativeTop(true);
        selectMainStyle.setPreviewSelectRelativeBottom(true);
        selectMainStyle.setAdapterItemIncludeEdge(false);

        // With white status and navigation bars, setDarkStatusBarBlack(true) asks for dark status
        // bar icons so they stay readable.
        selectMainStyle.setStatusBarColor(Color.WHITE);
        selectMainStyle.setNavigationBarColor(Color.WHITE);
        selectMainStyle.setDarkStatusBarBlack(true);

        TitleBarStyle titleBarStyle = new TitleBarStyle();
        // The cancel button is hidden, and the same black back icon is used both in the album list
        // and in preview.
        titleBarStyle.setHideCancelButton(true);
        titleBarStyle.setAlbumTitleRelativeLeft(true);
        titleBarStyle.setTitleAlbumBackgroundResource(R.drawable.ps_album_bg);
        titleBarStyle.setTitleDrawableRightResource(R.drawable.ps_ic_grey_arrow);
        titleBarStyle.setTitleLeftBackResource(R.drawable.ps_ic_black_back);
        titleBarStyle.setPreviewTitleLeftBackResource(R.drawable.ps_ic_black_back);
        titleBarStyle.setTitleBackgroundColor(Color.WHITE);

        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(ContextCompat.getColor(context, R.color.ps_color_half_grey));
        bottomNavBarStyle.setBottomPreviewNormalText(context.getString(R.string.ps_preview));
        bottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(context, R.color.ps_color_9b));
        bottomNavBarStyle.setBottomPreviewNormalTextSize(16);
        bottomNavBarStyle.setCompleteCountTips(false);
        bottomNavBarStyle.setBottomPreviewSelectText(context.getString(R.string.ps_preview_num));
        bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white));

        // The three styles reach the picker only through selectorStyle, which setSelectorUIStyle
        // applies in the chain below.
        PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
        selectorStyle.setTitleBarStyle(titleBarStyle);
        selectorStyle.setBottomBarStyle(bottomNavBarStyle);
        selectorStyle.setSelectMainStyle(selectMainStyle);

        // A new ImageCompressEngine and SandboxCopyEngine are built on each call, while the Glide
        // engine is the shared singleton. null is passed as the compress engine when
        // enableCompress is false.
        PictureSelectionModel model = PictureSelector.create(context)
                .openGallery(selectMimeType)
                .setImageEngine(GlideImageEngine.getInstance())
                .setCompressEngine(enableCompress ? new ImageCompressEngine() : null)
                .setSelectMaxDurationSecond(maxDurationSeconds)
                .setSelectLimitTipsListener(new OnSelectLimitTipsListener() {
                    @Override
                    public boolean onSelectLimitTips(Context context, PictureSelectionConfig config, int limitType) {
                        // Only limit type 8 is replaced by a toast of the caller's maxTipText and
                        // answered with true; every other limit type returns false and is left to
                        // the library.
                        if (limitType == 8) {
                            ToastUtils.showToast(context, maxTipText);
                            return true;
                        }
                        return false;
                    }
                })
                .setSelectorUIStyle(selectorStyle)
                .setImageSpanCount(spanCount)
                .isPageStrategy(true, true)
                .isDisplayTimeAxis(false)
                .isOriginalControl(false)
                .isGif(enableGif)
                .setMaxSelectNum(maxCount)
                .setSelectedData(selectedMediaList)
                .isDisplayCamera(enableCapture)
                .setSandboxFileEngine(new SandboxCopyEngine())
                .isMaxSelectEnabledMask(true)
                .setFilterMinFileSize(0);

        // Narrows the queried formats for images and mixed selection; video keeps the library's
        // own query.
        setMimeTypes(selectMimeType, enableGif, model);

        // forResult starts the picker, and selections arrive later through onResultListener rather
        // than on return.
        model.forResult(onResultListener);
    }

    /**
     * Takes the same arguments as openPicker but applies no styles here. Only the MIME type,
     * engines and query filter are set before forResultDispatch receives the rest, including the
     * raw mimeType string.
     */
    public static void openPickerDispatch(final Context context, final String mimeType, final boolean enableCompress, final int spanCount,
                                          final boolean enableGif, final int maxCount,
                                          final List<LocalMedia> selectedMediaList,
                                          final boolean enableCapture,
                                          final int maxDurationSeconds,
                                          final String maxTipText,
                                          final OnResultCallbackListener<LocalMedia> onResultListener) {


        // Maps mimeType as openPicker does: "video", "all", and anything else as images.
        int selectMimeType = SelectMimeType.ofImage();

        if ("video".equals(mimeType)) {
            selectMimeType = SelectMimeType.ofVideo();
        } else if ("all".equals(mimeType)) {
            selectMimeType = SelectMimeType.ofAll();
        }

        PictureSelectionModel model = PictureSelector.create(context)
                .openGallery(selectMimeType)
                .setImageEngine(GlideImageEngine.getInstance())
                .setCompressEngine(enableCompress ? new ImageCompressEngine() : null)
                .setSandboxFileEngine(new SandboxCopyEngine());

        setMimeTypes(selectMimeType, enableGif, model);

        model.forResultDispatch(enableCompress, mimeType, maxDurationSeconds, maxTipText, spanCount, enableGif, maxCount, enableCapture, selectedMediaList, onResultListener);

    }

    /**
     * Leaves the model untouched for video. Images query BMP, JPEG, PNG, JPG and WEBP, and the
     * mixed case adds MP4 to those; GIF joins either list only when enableGif is true.
     */
    private static void setMimeTypes(int selectMimeType, boolean enableGif, PictureSelectionModel model) {
        if (selectMimeType != SelectMimeType.ofVideo()) {
            if (selectMimeType == SelectMimeType.ofImage()) {
                model.setQueryOnlyMimeType(
                        PictureMimeType.ofBMP(),
                        PictureMimeType.ofJPEG(),
                        PictureMimeType.ofPNG(),
                        PictureMimeType.ofJPG(),
                        PictureMimeType.ofWEBP(),
                        enableGif ? PictureMimeType.ofGIF() : ""
                );
            } else {
                model.setQueryOnlyMimeType(
                        PictureMimeType.ofMP4(),
                        PictureMimeType.ofBMP(),
                        PictureMimeType.ofJPEG(),
                        PictureMimeType.ofPNG(),
                        PictureMimeType.ofJPG(),
                        PictureMimeType.ofWEBP(),
                        enableGif ? PictureMimeType.ofGIF() : ""
                );
            }
        }
    }

    /**
     * index is the position in data shown first. The styles are built on the calling thread, and
     * only the launch is posted with runOnUiThread, which runs it at once when already on the UI
     * thread.
     */
    public static void startPreview(final Activity activity, final int index, ArrayList<LocalMedia> data, final boolean enableDownload, final boolean enableSelectedCount) {

        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setHideTitleBar(true);
        final PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
        selectorStyle.setTitleBarStyle(titleBarStyle);
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setPreviewBackgroundColor(ContextCompat.getColor(activity, R.color.ps_color_90_black));
        selectorStyle.setSelectMainStyle(selectMainStyle);


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PictureSelector.create(activity)
                        .openPreview()
                        .setSelectorUIStyle(selectorStyle)
                        .setImageEngine(GlideImageEngine.getInstance())
                        .isPreviewFullScreenMode(true)
                        .isSupportBottomDownloadDialog(enableDownload)
                        .isShowSelectedPosition(enableSelectedCount)
                        .startActivityPreview(index, false, data);
            }
        });
    }

    /**
     * Works like startPreview but launches through startDispatchActivityPreview and sets no
     * selector style, so the library defaults apply.
     */
    public static void startDispatchPreview(final Activity activity, final int index, ArrayList<LocalMedia> data, final boolean enableDownload, final boolean enableSelectedCount) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PictureSelector.create(activity)
                        .openPreview()
                        .setImageEngine(GlideImageEngine.getInstance())
                        .isPreviewFullScreenMode(true)
                        .isSupportBottomDownloadDialog(enableDownload)
                        .isShowSelectedPosition(enableSelectedCount)
                        .startDispatchActivityPreview(index, false, data);
            }
        });
    }

}
