/*
 * Compresses the still images of a picked-media list one by one. Each becomes a JPEG at quality 80
 * in a compress folder under the app cache, and then the same list goes to the listener. decode
 * reads the bounds first, picks a power-of-two sample size, and decodes through open, which reads
 * a content URI or a file path. Skipped items are left unchanged; a failure marks the item not
 * compressed.
 */
package gsdk.impl.rn.DEFAULT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.CompressEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Compresses the picked still images (not GIFs or videos) to JPEG in the cache folder, scaled so
 * the longer side is at most 1920 px, and sets their compress path.
 */
public class ImageCompressEngine implements CompressEngine {
    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 80;

    @Override
    public void onStartCompress(Context context, ArrayList<LocalMedia> list, OnCallbackListener<ArrayList<LocalMedia>> listener) {
        File dir = new File(context.getCacheDir(), "compress");
        // The mkdirs result is not checked; if the folder is missing, the FileOutputStream below
        // throws and the item is marked not compressed.
        dir.mkdirs();
        for (LocalMedia media : list) {
            String mime = media.getMimeType();
            // Items with no MIME type, a non-image type or the GIF type are left unchanged.
            if (mime == null || !mime.startsWith("image") || PictureMimeType.ofGIF().equals(mime)) {
                continue;
            }
            try {
                Bitmap bitmap = decode(context, media.getAvailablePath());
                if (bitmap == null) {
                    // A null bitmap from undecodable data skips the item without touching its
                    // flags.
                    continue;
                }
                // nanoTime in the name keeps the files of one batch apart.
                File out = new File(dir, "compress_" + System.nanoTime() + ".jpg");
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
                }
                media.setCompressPath(out.getAbsolutePath());
                media.setCompressed(true);
            } catch (Exception e) {
                media.setCompressed(false);
            }
        }
        // The listener gets the list once, after every item, whatever each outcome.
        listener.onCall(list);
    }

    private static Bitmap decode(Context context, String path) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(context, path)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side divided by it is at most 1920. For
        // example, 4000x3000 tries 4000, 2000, then 1000 and stops at 4, decoding to 1000x750. If
        // the bounds could not be read (-1), the loop does not run.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        // The stream is opened again because the bounds pass consumed it.
        try (InputStream in = open(context, path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static InputStream open(Context context, String path) throws Exception {
        // Content URIs go through the ContentResolver; anything else is opened as a file path.
        return PictureMimeType.isContent(path)
                ? context.getContentResolver().openInputStream(Uri.parse(path))
                : new java.io.FileInputStream(path);
    }
}
