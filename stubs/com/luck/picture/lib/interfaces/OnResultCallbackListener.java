/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): the picker's answer. */
package com.luck.picture.lib.interfaces;

import java.util.ArrayList;

public interface OnResultCallbackListener<T> {
    void onResult(ArrayList<T> result);

    void onCancel();
}
