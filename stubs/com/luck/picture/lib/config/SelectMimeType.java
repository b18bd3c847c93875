/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): the media kinds a picker lists. */
package com.luck.picture.lib.config;

public final class SelectMimeType {
    public static int ofAll() { return 0; }
    public static int ofImage() { return 1; }
    public static int ofVideo() { return 2; }
}
