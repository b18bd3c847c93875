/* Stand-in for the PictureSelector fork's style (not served): the picker's three style parts. */
package com.luck.picture.lib.style;

public class PictureSelectorStyle {
    private TitleBarStyle titleBarStyle = new TitleBarStyle();
    private BottomNavBarStyle bottomBarStyle = new BottomNavBarStyle();
    private SelectMainStyle selectMainStyle = new SelectMainStyle();

    public void setTitleBarStyle(TitleBarStyle style) { titleBarStyle = style; }
    public TitleBarStyle getTitleBarStyle() { return titleBarStyle; }
    public void setBottomBarStyle(BottomNavBarStyle style) { bottomBarStyle = style; }
    public BottomNavBarStyle getBottomBarStyle() { return bottomBarStyle; }
    public void setSelectMainStyle(SelectMainStyle style) { selectMainStyle = style; }
    public SelectMainStyle getSelectMainStyle() { return selectMainStyle; }
}
