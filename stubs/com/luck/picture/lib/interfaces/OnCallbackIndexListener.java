/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): a callback with the item's index. */
package com.luck.picture.lib.interfaces;

public interface OnCallbackIndexListener<T> {
    void onCall(T data, int index);
}
