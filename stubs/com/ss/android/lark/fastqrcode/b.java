// Stand-in for the Lark fast-QR-code library's scanner (com.ss.android.lark.fastqrcode.b): decodes the
// frames its view is given with zxing and reports the first code found.
package com.ss.android.lark.fastqrcode;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.ss.android.lark.fastqrcode.widget.QRCodeView;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * One scan at a time: {@link #a} binds a view, the formats and the result callback. Frames are
 * decoded while the scan is resumed; the first code found is reported once and ends the scan.
 */
public final class b {

    /** Receives the scan's result. */
    public interface a_2 {
        void onScanQRCode(com.ss.android.lark.fastqrcode.handler.b result);
    }

    private static Scan scan;

    private b() {
    }

    public static synchronized void a(Activity activity, QRCodeView view, BarcodeFormat[] formats, a_2 callback) {
        onDestroy();
        scan = new Scan(view, formats, callback);
        view.setFrameListener(scan);
    }

    public static synchronized void onStart() {
    }

    public static synchronized void onResume() {
        if (scan != null) {
            scan.resumed = true;
        }
    }

    public static synchronized void onPause() {
        if (scan != null) {
            scan.resumed = false;
        }
    }

    public static synchronized void onStop() {
        onPause();
    }

    public static synchronized void onDestroy() {
        if (scan != null) {
            scan.view.setFrameListener(null);
            scan = null;
        }
    }

    private static final class Scan implements QRCodeView.FrameListener {
        final QRCodeView view;
        final a_2 callback;
        final MultiFormatReader reader = new MultiFormatReader();
        volatile boolean resumed;
        boolean done;

        Scan(QRCodeView view, BarcodeFormat[] formats, a_2 callback) {
            this.view = view;
            this.callback = callback;
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(formats));
            reader.setHints(hints);
        }

        @Override
        public void onFrame(byte[] nv21, int width, int height) {
            Result result;
            synchronized (this) {
                if (!resumed || done) {
                    return;
                }
                result = decode(nv21, width, height);
                if (result == null && d.sIsSupportRotation) {
                    result = decode(rotate(nv21, width, height), height, width);
                }
                if (result == null) {
                    return;
                }
                done = true;
            }
            callback.onScanQRCode(new com.ss.android.lark.fastqrcode.handler.b(result.getText()));
        }

        private Result decode(byte[] luminance, int width, int height) {
            LuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(d.sIsUseBlockOptimization
                    ? new HybridBinarizer(source) : new GlobalHistogramBinarizer(source));
            try {
                return reader.decodeWithState(bitmap);
            } catch (NotFoundException e) {
                return null;
            } finally {
                reader.reset();
            }
        }

        /** The luminance plane turned clockwise by 90 degrees. */
        private static byte[] rotate(byte[] nv21, int width, int height) {
            byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + (height - 1 - y)] = nv21[y * width + x];
                }
            }
            return turned;
        }
    }
}
