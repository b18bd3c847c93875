// Stand-in for TTVideoEngine's frame snapshot listener.
package com.ss.ttvideoengine;

import android.graphics.Bitmap;

public interface SnapshotListener {
    void a(Bitmap bitmap, int width, int height);
}
