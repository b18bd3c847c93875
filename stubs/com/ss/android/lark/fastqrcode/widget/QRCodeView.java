// Stand-in for the Lark fast-QR-code library's camera scan view (com.ss.android.lark.fastqrcode.widget.QRCodeView).
package com.ss.android.lark.fastqrcode.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view a scan is shown in. The camera (or whoever feeds it) hands each preview frame to
 * {@link #onPreviewFrame}; the scanner bound to the view decodes it.
 */
public class QRCodeView extends View {

    /** Receives the frames of the view. */
    public interface FrameListener {
        void onFrame(byte[] nv21, int width, int height);
    }

    private FrameListener frameListener;

    public QRCodeView(Context context) {
        super(context);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    /** A camera preview frame in NV21 (its first width*height bytes are the luminance plane). */
    public void onPreviewFrame(byte[] nv21, int width, int height) {
        FrameListener listener = frameListener;
        if (listener != null) {
            listener.onFrame(nv21, width, height);
        }
    }
}
