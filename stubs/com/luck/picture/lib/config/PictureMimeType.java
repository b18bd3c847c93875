/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): MIME types and path kinds. */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static String ofBMP() { return "image/bmp"; }
    public static String ofJPEG() { return "image/jpeg"; }
    public static String ofPNG() { return "image/png"; }
    public static String ofJPG() { return "image/jpg"; }
    public static String ofWEBP() { return "image/webp"; }
    public static String ofGIF() { return "image/gif"; }
    public static String ofMP4() { return "video/mp4"; }

    /** Whether the path is a content URI rather than a file path. */
    public static boolean isContent(String path) {
        return path != null && path.startsWith("content://");
    }
}
