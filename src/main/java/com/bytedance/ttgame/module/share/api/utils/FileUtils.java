/*
 * Helpers for shared files: one exposes a local file to another app through a content URI, and one
 * downloads a URL into a local file.
 */
package com.bytedance.ttgame.module.share.api.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    /** A content URI of the file through the app's FileProvider, readable by packageName. */
    public static Uri getFileProviderUri(Context context, String path, String packageName) {
        // The authority is the app's own package name plus .share.fileprovider, such as
        // com.example.game.share.fileprovider, and it has to match a FileProvider the app
        // declares.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".share.fileprovider", new File(path));
        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    /** Writes what url answers into out; a failed download leaves no file behind. */
    public static void download(String url, File out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Integer division keeps only the status class, so 200 and 204 pass while 301 or 404
            // throw.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream o = new FileOutputStream(out)) {
                in.transferTo(o);
            }
        } catch (Exception e) {
            out.delete();
            throw e;
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            connection.disconnect();
        }
    }
}
