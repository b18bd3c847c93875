/*
 * Deletes the file at the given path and returns true only when it existed and File.delete
 * succeeded; a null path, a missing file or an exception from the check or the delete all yield
 * false.
 */
package com.bytedance.gamerecord.ulien.utils;

import java.io.File;

public final class FileUtils {
    public static boolean deleteFile(String filePath) {
        if (null == filePath) {
            return false;
        }
        File file = new File(filePath);
        try {
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
