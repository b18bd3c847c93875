/* Stand-in for the PictureSelector fork's style SelectMainStyle (not served; the served v3 lacks the fork's API): the picker's main list and preview styling, kept for the picker to read. */
package com.luck.picture.lib.style;

public class SelectMainStyle {
    private boolean selectNumberStyle;
    private int selectBackground;
    private boolean previewSelectNumberStyle;
    private boolean previewDisplaySelectGallery;
    private int previewSelectBackground;
    private int selectNormalBackgroundResources;
    private int selectNormalTextColor;
    private String selectNormalText;
    private int adapterPreviewGalleryBackgroundResource;
    private int adapterPreviewGalleryItemSize;
    private String previewSelectText;
    private int previewSelectTextSize;
    private int previewSelectTextColor;
    private int previewSelectMarginRight;
    private int selectBackgroundResources;
    private String selectText;
    private int selectTextColor;
    private int mainListBackgroundColor;
    private boolean completeSelectRelativeTop;
    private boolean previewSelectRelativeBottom;
    private boolean adapterItemIncludeEdge;
    private int statusBarColor;
    private int navigationBarColor;
    private boolean darkStatusBarBlack;
    private int previewBackgroundColor;

    public void setSelectNumberStyle(boolean value) {
        selectNumberStyle = value;
    }

    public boolean isSelectNumberStyle() {
        return selectNumberStyle;
    }

    public void setSelectBackground(int value) {
        selectBackground = value;
    }

    public int getSelectBackground() {
        return selectBackground;
    }

    public void setPreviewSelectNumberStyle(boolean value) {
        previewSelectNumberStyle = value;
    }

    public boolean isPreviewSelectNumberStyle() {
        return previewSelectNumberStyle;
    }

    public void setPreviewDisplaySelectGallery(boolean value) {
        previewDisplaySelectGallery = value;
    }

    public boolean isPreviewDisplaySelectGallery() {
        return previewDisplaySelectGallery;
    }

    public void setPreviewSelectBackground(int value) {
        previewSelectBackground = value;
    }

    public int getPreviewSelectBackground() {
        return previewSelectBackground;
    }

    public void setSelectNormalBackgroundResources(int value) {
        selectNormalBackgroundResources = value;
    }

    public int getSelectNormalBackgroundResources() {
        return selectNormalBackgroundResources;
    }

    public void setSelectNormalTextColor(int value) {
        selectNormalTextColor = value;
    }

    public int getSelectNormalTextColor() {
        return selectNormalTextColor;
    }

    public void setSelectNormalText(String value) {
        selectNormalText = value;
    }

    public String getSelectNormalText() {
        return selectNormalText;
    }

    public void setAdapterPreviewGalleryBackgroundResource(int value) {
        adapterPreviewGalleryBackgroundResource = value;
    }

    public int getAdapterPreviewGalleryBackgroundResource() {
        return adapterPreviewGalleryBackgroundResource;
    }

    public void setAdapterPreviewGalleryItemSize(int value) {
        adapterPreviewGalleryItemSize = value;
    }

    public int getAdapterPreviewGalleryItemSize() {
        return adapterPreviewGalleryItemSize;
    }

    public void setPreviewSelectText(String value) {
        previewSelectText = value;
    }

    public String getPreviewSelectText() {
        return previewSelectText;
    }

    public void setPreviewSelectTextSize(int value) {
        previewSelectTextSize = value;
    }

    public int getPreviewSelectTextSize() {
        return previewSelectTextSize;
    }

    public void setPreviewSelectTextColor(int value) {
        previewSelectTextColor = value;
    }

    public int getPreviewSelectTextColor() {
        return previewSelectTextColor;
    }

    public void setPreviewSelectMarginRight(int value) {
        previewSelectMarginRight = value;
    }

    public int getPreviewSelectMarginRight() {
        return previewSelectMarginRight;
    }

    public void setSelectBackgroundResources(int value) {
        selectBackgroundResources = value;
    }

    public int getSelectBackgroundResources() {
        return selectBackgroundResources;
    }

    public void setSelectText(String value) {
        selectText = value;
    }

    public String getSelectText() {
        return selectText;
    }

    public void setSelectTextColor(int value) {
        selectTextColor = value;
    }

    public int getSelectTextColor() {
        return selectTextColor;
    }

    public void setMainListBackgroundColor(int value) {
        mainListBackgroundColor = value;
    }

    public int getMainListBackgroundColor() {
        return mainListBackgroundColor;
    }

    public void setCompleteSelectRelativeTop(boolean value) {
        completeSelectRelativeTop = value;
    }

    public boolean isCompleteSelectRelativeTop() {
        return completeSelectRelativeTop;
    }

    public void setPreviewSelectRelativeBottom(boolean value) {
        previewSelectRelativeBottom = value;
    }

    public boolean isPreviewSelectRelativeBottom() {
        return previewSelectRelativeBottom;
    }

    public void setAdapterItemIncludeEdge(boolean value) {
        adapterItemIncludeEdge = value;
    }

    public boolean isAdapterItemIncludeEdge() {
        return adapterItemIncludeEdge;
    }

    public void setStatusBarColor(int value) {
        statusBarColor = value;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public void setNavigationBarColor(int value) {
        navigationBarColor = value;
    }

    public int getNavigationBarColor() {
        return navigationBarColor;
    }

    public void setDarkStatusBarBlack(boolean value) {
        darkStatusBarBlack = value;
    }

    public boolean isDarkStatusBarBlack() {
        return darkStatusBarBlack;
    }

    public void setPreviewBackgroundColor(int value) {
        previewBackgroundColor = value;
    }

    public int getPreviewBackgroundColor() {
        return previewBackgroundColor;
    }
}
