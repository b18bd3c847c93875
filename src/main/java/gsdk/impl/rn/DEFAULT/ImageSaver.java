package gsdk.impl.rn.DEFAULT;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.ttgame.module.rn.api.ISaveImageListener;
import com.bytedance.ttgame.module.share.api.utils.FileUtils;

import java.io.File;

/**
 * Saves an image (an http(s) URL, downloaded first, or a local path) into the device's gallery
 * through MediaStore; answers on the main thread with the saved file or a failure.
 */
public class ImageSaver {
    public static final int CODE_SUCCESS = 0;
    /**
     * A missing or non-file local path is reported with this code too, not only a failed download.
     */
    public static final int CODE_DOWNLOAD_FAILED = -1;
    public static final int CODE_SAVE_FAILED = -2;

    public static void save(Activity activity, String url, ISaveImageListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File source;
            boolean downloaded = url.startsWith("http://") || url.startsWith("https://");
            try {
                source = downloaded ? download(activity, url) : new File(url.startsWith("file://") ? url.substring(7) : url);
                if (!source.isFile()) {
                    throw new java.io.FileNotFoundException(url);
                }
            } catch (Exception e) {
                main.post(() -> listener.onFail(CODE_DOWNLOAD_FAILED, "download failed: " + e.getMessage()));
                return;
            }
            try {
                // The name joins the wall-clock milliseconds with the extension taken from the
                // URL, e.g. "IMG_<millis>.png".
                String name = "IMG_" + System.currentTimeMillis() + extension(url);
                String saved = MediaSaver.saveFile(activity, source, MediaMimeType.MIME_TYPE_IMAGE, name, true);
                main.post(() -> {
                    // A null path from MediaSaver counts as a failed save.
                    if (saved == null) {
                        listener.onFail(CODE_SAVE_FAILED, "save to gallery failed");
                    } else {
                        listener.onSuccess(CODE_SUCCESS, new File(saved));
                    }
                });
            } catch (Exception e) {
                main.post(() -> listener.onFail(CODE_SAVE_FAILED, "save to gallery failed: " + e.getMessage()));
            } finally {
                // Only a downloaded temp file is deleted here; a local source file is left in
                // place.
                if (downloaded) {
                    source.delete();
                }
            }
        }, "ImageSaver").start();
    }

    private static String extension(String url) {
        // Cuts the query string before looking for the dot: "a/b.PNG?x=1" gives ".png", while
        // "a/b" or an unlisted extension such as ".tiff" gives ".jpg".
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        int dot = path.lastIndexOf('.');
        String ext = dot < 0 ? "" : path.substring(dot).toLowerCase();
        return ext.matches("\\.(jpg|jpeg|png|gif|webp|bmp)") ? ext : ".jpg";
    }

    private static File download(Activity activity, String url) throws Exception {
        // The temp file is created first as the download target; if the download throws, it is
        // deleted before the exception propagates, so no partial file remains.
        File out = File.createTempFile("save_", ".img", activity.getCacheDir());
        try {
            FileUtils.download(url, out);
        } catch (Exception e) {
            out.delete();
            throw e;
        }
        return out;
    }
}
