package com.bytedance.ttgame.module.share.api.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtils {

    /** A content URI of the file through the app's FileProvider, readable by packageName. */
    public static Uri getFileProviderUri(Context context, String path, String packageName) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".share.fileprovider", new File(path));
        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }
}
