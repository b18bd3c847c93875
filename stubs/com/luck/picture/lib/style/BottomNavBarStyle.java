/* Stand-in for the PictureSelector fork's style BottomNavBarStyle (not served; the served v3 lacks the fork's API): the picker's bottom bar styling. */
package com.luck.picture.lib.style;

public class BottomNavBarStyle {
    private int bottomPreviewNarBarBackgroundColor;
    private String bottomPreviewNormalText;
    private int bottomPreviewNormalTextColor;
    private int bottomPreviewNormalTextSize;
    private boolean completeCountTips;
    private String bottomPreviewSelectText;
    private int bottomPreviewSelectTextColor;

    public void setBottomPreviewNarBarBackgroundColor(int value) {
        bottomPreviewNarBarBackgroundColor = value;
    }

    public int getBottomPreviewNarBarBackgroundColor() {
        return bottomPreviewNarBarBackgroundColor;
    }

    public void setBottomPreviewNormalText(String value) {
        bottomPreviewNormalText = value;
    }

    public String getBottomPreviewNormalText() {
        return bottomPreviewNormalText;
    }

    public void setBottomPreviewNormalTextColor(int value) {
        bottomPreviewNormalTextColor = value;
    }

    public int getBottomPreviewNormalTextColor() {
        return bottomPreviewNormalTextColor;
    }

    public void setBottomPreviewNormalTextSize(int value) {
        bottomPreviewNormalTextSize = value;
    }

    public int getBottomPreviewNormalTextSize() {
        return bottomPreviewNormalTextSize;
    }

    public void setCompleteCountTips(boolean value) {
        completeCountTips = value;
    }

    public boolean isCompleteCountTips() {
        return completeCountTips;
    }

    public void setBottomPreviewSelectText(String value) {
        bottomPreviewSelectText = value;
    }

    public String getBottomPreviewSelectText() {
        return bottomPreviewSelectText;
    }

    public void setBottomPreviewSelectTextColor(int value) {
        bottomPreviewSelectTextColor = value;
    }

    public int getBottomPreviewSelectTextColor() {
        return bottomPreviewSelectTextColor;
    }
}
