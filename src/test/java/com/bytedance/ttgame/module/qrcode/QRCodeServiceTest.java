/*
 * Drives the QR code scanning dialog opened from a launched MainActivity. scan starts it with a
 * callback that adds each decoded text to a queue. The tests then feed camera frames to its view,
 * press back or broadcast a system-dialog close, and check whether the dialog is still showing and
 * what the queue holds. Frames come from the ZXing writer, so the decoder has a known code to
 * find.
 */
package com.bytedance.ttgame.module.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.bravifen.dragonlite.MainActivity;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.qrcode.api.IQRCodeService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ss.android.lark.fastqrcode.widget.QRCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QRCodeServiceTest {
    private Activity activity;
    /**
     * Lets a test wait for a result with a timeout, and lets it check afterwards with isEmpty that
     * no further result arrived.
     */
    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Dialog scan() {
        ModuleManager.INSTANCE.getPublicService(IQRCodeService.class).scanQRCode(activity, results::add);
        // The dialog the service just showed is taken from the shadow's record of the latest
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** A camera frame (NV21) showing the code of the text. */
    private static byte[] frameOf(String text, int size) throws Exception {
        // For size 240 the array holds 240*240*3/2 = 86400 bytes: first a full luminance plane,
        // then a half-size interleaved chroma plane that stays at 128, which is neutral.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] nv21 = new byte[size * size * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // The matrix is indexed as column then row, while the Y plane is row-major; dark
                // modules get 0 and light ones 255.
                nv21[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void frameWithCodeGivesItsTextAndCloses() throws Exception {
        Dialog dialog = scan();
        QRCodeView view = dialog.findViewById(R.id.qrcode);
        // A uniform grey frame with no code is fed first, so the first result in the queue must
        // come from the coded frame.
        byte[] blank = new byte[240 * 240 * 3 / 2];
        Arrays.fill(blank, (byte) 200);
        view.onPreviewFrame(blank, 240, 240);
        view.onPreviewFrame(frameOf("dragonlite://invite/42", 240), 240, 240);
        assertEquals("dragonlite://invite/42", results.poll(5, TimeUnit.SECONDS));
        // The close runs on the main looper, so the looper is idled before the dialog's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // An empty queue shows the coded frame produced exactly one result.
        assertTrue(results.isEmpty());
    }

    @Test
    public void backClosesWithoutResult() {
        Dialog dialog = scan();
        dialog.findViewById(R.id.iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void systemDialogsCloseIt() {
        Dialog dialog = scan();
        // The close-system-dialogs broadcast, here with reason "homekey", dismisses the dialog
        // without calling back.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(results.isEmpty());
    }
}
