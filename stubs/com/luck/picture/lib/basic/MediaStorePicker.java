/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): the picking. It lists the device's MediaStore
 * images and/or videos, newest first, keeps those that pass the settings (MIME filter, GIFs,
 * longest video, smallest size), takes the preselected items and then the newest up to the
 * maximum as the choice, runs the sandbox and compress engines, and answers on the main thread;
 * with nothing to choose it answers onCancel. */
package com.luck.picture.lib.basic;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Unlike PictureSelector, where the user taps items in the library's own gallery screen, this stub
 * opens no screen and makes the choice itself. It starts from the preselected items (at most
 * maxSelectNum of them), then fills the remaining places from the image table and then the video
 * table, newest first, skipping ids already chosen. So with a limit of 3 and one preselected item,
 * up to two more are added.
 */
final class MediaStorePicker {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static void pick(Context context, PictureSelectionConfig config, OnResultCallbackListener<LocalMedia> listener) {
        new Thread(() -> {
            ArrayList<LocalMedia> chosen = new ArrayList<>();
            for (LocalMedia media : config.selectedResult) {
                if (chosen.size() < config.maxSelectNum) {
                    chosen.add(media);
                }
            }
            if (config.chooseMode != SelectMimeType.ofVideo()) {
                query(context, config, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, chosen);
            }
            if (config.chooseMode != SelectMimeType.ofImage()) {
                query(context, config, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, chosen);
            }
            if (chosen.isEmpty()) {
                MAIN.post(listener::onCancel);
                return;
            }
            if (config.sandboxFileEngine != null) {
                for (int i = 0; i < chosen.size(); i++) {
                    CountDownLatch done = new CountDownLatch(1);
                    config.sandboxFileEngine.onStartSandboxFileTransform(context, false, i, chosen.get(i), (media, index) -> done.countDown());
                    await(done);
                }
            }
            if (config.compressEngine != null) {
                CountDownLatch done = new CountDownLatch(1);
                config.compressEngine.onStartCompress(context, chosen, list -> done.countDown());
                await(done);
            }
            MAIN.post(() -> listener.onResult(chosen));
        }, "PictureSelector").start();
    }

    private static void query(Context context, PictureSelectionConfig config, Uri table, ArrayList<LocalMedia> chosen) {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DURATION};
        try (Cursor cursor = context.getContentResolver().query(table, columns, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext() && chosen.size() < config.maxSelectNum) {
                LocalMedia media = new LocalMedia();
                media.setId(cursor.getLong(0));
                media.setMimeType(cursor.getString(1));
                media.setWidth(cursor.getInt(2));
                media.setHeight(cursor.getInt(3));
                media.setRealPath(cursor.getString(4));
                media.setSize(cursor.getLong(5));
                media.setDuration(cursor.getLong(6));
                media.setPath(ContentUris.withAppendedId(table, media.getId()).toString());
                if (accepts(config, media) && !contains(chosen, media.getId())) {
                    chosen.add(media);
                }
            }
        }
    }

    private static boolean accepts(PictureSelectionConfig config, LocalMedia media) {
        String mime = media.getMimeType() == null ? "" : media.getMimeType();
        boolean video = mime.startsWith("video");
        if (!config.isGif && PictureMimeType.ofGIF().equals(mime)) {
            return false;
        }
        if (!video && !config.queryOnlyMimeTypes.isEmpty() && !config.queryOnlyMimeTypes.contains(mime)) {
            return false;
        }
        if (video && config.selectMaxDurationSecond > 0 && media.getDuration() > config.selectMaxDurationSecond * 1000L) {
            return false;
        }
        return media.getSize() >= config.filterMinFileSize * 1024;
    }

    private static boolean contains(ArrayList<LocalMedia> list, long id) {
        for (LocalMedia media : list) {
            if (media.getId() == id) {
                return true;
            }
        }
        return false;
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
