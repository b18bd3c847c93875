package com.bytedance.ttgame.module.screenrecord;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A downloadable item of a local edit (video, music, picture, font): it is stored under the
 * folder the resource manager sets, named after its url (MD5 plus the url's extension).
 */
public abstract class EditorItem {
    private transient String resDirPath = "";

    /** The url the item's file is downloaded from. */
    protected abstract String sourceUrl();

    public String getResDirPath() {
        return resDirPath;
    }

    public void setResDirPath(String resDirPath) {
        this.resDirPath = resDirPath;
    }

    public String filePath() {
        String url = sourceUrl() == null ? "" : sourceUrl();
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : "";
        return new File(resDirPath, md5(url) + extension).getAbsolutePath();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
