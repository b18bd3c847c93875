/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): one picked item. */
package com.luck.picture.lib.entity;

import android.text.TextUtils;

public class LocalMedia {
    private long id;
    private String path;
    private String realPath;
    private String compressPath;
    private String sandboxPath;
    private String originalPath;
    private String mimeType;
    private int width;
    private int height;
    private long duration;
    private long size;
    private boolean original;
    private boolean compressed;

    public long getId() { return id; }
    public void setId(long value) { id = value; }
    public String getPath() { return path; }
    public void setPath(String value) { path = value; }
    public String getRealPath() { return realPath; }
    public void setRealPath(String value) { realPath = value; }
    public String getCompressPath() { return compressPath; }
    public void setCompressPath(String value) { compressPath = value; }
    public String getSandboxPath() { return sandboxPath; }
    public void setSandboxPath(String value) { sandboxPath = value; }
    public String getOriginalPath() { return originalPath; }
    public void setOriginalPath(String value) { originalPath = value; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String value) { mimeType = value; }
    public int getWidth() { return width; }
    public void setWidth(int value) { width = value; }
    public int getHeight() { return height; }
    public void setHeight(int value) { height = value; }
    public long getDuration() { return duration; }
    public void setDuration(long value) { duration = value; }
    public long getSize() { return size; }
    public void setSize(long value) { size = value; }
    public boolean isOriginal() { return original; }
    public void setOriginal(boolean value) { original = value; }
    public boolean isCompressed() { return compressed; }
    public void setCompressed(boolean value) { compressed = value; }

    /** The path to read the item from: compressed, then sandbox copy, then original, then its own. */
    public String getAvailablePath() {
        // Unlike PictureSelector, this stub never considers a cropped path, and it skips a set
        // flag whose path is empty rather than returning that empty path.
        if (compressed && !TextUtils.isEmpty(compressPath)) {
            return compressPath;
        }
        if (!TextUtils.isEmpty(sandboxPath)) {
            return sandboxPath;
        }
        if (original && !TextUtils.isEmpty(originalPath)) {
            return originalPath;
        }
        return path;
    }
}
