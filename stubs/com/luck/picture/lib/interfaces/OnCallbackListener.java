/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): a one-value callback. */
package com.luck.picture.lib.interfaces;

public interface OnCallbackListener<T> {
    void onCall(T data);
}
