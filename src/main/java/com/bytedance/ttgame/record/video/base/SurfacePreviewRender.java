package com.bytedance.ttgame.record.video.base;

import android.view.Surface;

/** A preview backed by a {@link Surface}. */
public interface SurfacePreviewRender extends PreviewRender {
    Surface getSurface();

    void releaseSurface();
}
