package com.bytedance.ttgame.module.rn;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The device's media store for tests: rows in memory, files in a temporary folder. */
public class FakeMediaStore extends ContentProvider {
    final List<ContentValues> rows = new ArrayList<>();
    private File dir;

    @Override
    public boolean onCreate() {
        dir = new File(System.getProperty("java.io.tmpdir"), "fake-media-" + System.nanoTime());
        dir.mkdirs();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = rows.size() + 1;
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATE_ADDED, id);
        row.put(MediaStore.MediaColumns.DATA, new File(dir, id + "-" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        row.put("table", uri.getPathSegments().get(1));
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    private ContentValues row(Uri uri) {
        return rows.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        row(uri).putAll(values);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        List<ContentValues> found = new ArrayList<>();
        if (uri.getLastPathSegment().matches("\\d+")) {
            found.add(row(uri));
        } else {
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (rows.get(i).getAsString("table").equals(uri.getPathSegments().get(1))) {
                    found.add(rows.get(i));
                }
            }
        }
        for (ContentValues row : found) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(row(uri).getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }
}
