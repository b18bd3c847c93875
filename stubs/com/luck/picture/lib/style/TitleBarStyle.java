/* Stand-in for the PictureSelector fork's style TitleBarStyle (not served; the served v3 lacks the fork's API): the picker's title bar styling. */
package com.luck.picture.lib.style;

public class TitleBarStyle {
    private boolean hideCancelButton;
    private boolean albumTitleRelativeLeft;
    private int titleAlbumBackgroundResource;
    private int titleDrawableRightResource;
    private int titleLeftBackResource;
    private int previewTitleLeftBackResource;
    private int titleBackgroundColor;
    private boolean hideTitleBar;

    public void setHideCancelButton(boolean value) {
        hideCancelButton = value;
    }

    public boolean isHideCancelButton() {
        return hideCancelButton;
    }

    public void setAlbumTitleRelativeLeft(boolean value) {
        albumTitleRelativeLeft = value;
    }

    public boolean isAlbumTitleRelativeLeft() {
        return albumTitleRelativeLeft;
    }

    public void setTitleAlbumBackgroundResource(int value) {
        titleAlbumBackgroundResource = value;
    }

    public int getTitleAlbumBackgroundResource() {
        return titleAlbumBackgroundResource;
    }

    public void setTitleDrawableRightResource(int value) {
        titleDrawableRightResource = value;
    }

    public int getTitleDrawableRightResource() {
        return titleDrawableRightResource;
    }

    public void setTitleLeftBackResource(int value) {
        titleLeftBackResource = value;
    }

    public int getTitleLeftBackResource() {
        return titleLeftBackResource;
    }

    public void setPreviewTitleLeftBackResource(int value) {
        previewTitleLeftBackResource = value;
    }

    public int getPreviewTitleLeftBackResource() {
        return previewTitleLeftBackResource;
    }

    public void setTitleBackgroundColor(int value) {
        titleBackgroundColor = value;
    }

    public int getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    public void setHideTitleBar(boolean value) {
        hideTitleBar = value;
    }

    public boolean isHideTitleBar() {
        return hideTitleBar;
    }
}
