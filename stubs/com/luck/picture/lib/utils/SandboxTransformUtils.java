/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): copies a content URI into the app's sandbox folder files/Sandbox. */
package com.luck.picture.lib.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SandboxTransformUtils {

    /** The copy's path, or "" when the copy failed. */
    public static String copyPathToSandbox(Context context, String url, String mimeType) {
        File dir = new File(context.getFilesDir(), "Sandbox");
        dir.mkdirs();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        File out = new File(dir, "sandbox_" + System.nanoTime() + (ext == null ? "" : "." + ext));
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(url));
             OutputStream o = new FileOutputStream(out)) {
            if (in == null) {
                return "";
            }
            in.transferTo(o);
            return out.getAbsolutePath();
        } catch (Exception e) {
            out.delete();
            return "";
        }
    }
}
