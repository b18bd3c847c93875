/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): asked before the picker shows a limit's tip; true when the listener showed it. */
package com.luck.picture.lib.interfaces;

import android.content.Context;

import com.luck.picture.lib.config.PictureSelectionConfig;

public interface OnSelectLimitTipsListener {
    boolean onSelectLimitTips(Context context, PictureSelectionConfig config, int limitType);
}
