package com.bytedance.ttgame.record.video.base;

/** A place the captured frames can be shown in. */
public interface PreviewRender {
    void setPreviewRenderListener(Listener listener);

    interface Listener {
        void onPreviewCreated(PreviewRender renderer);

        void onPreviewChanged(PreviewRender renderer, int width, int height);

        void onPreviewDestroy(PreviewRender renderer);
    }
}
