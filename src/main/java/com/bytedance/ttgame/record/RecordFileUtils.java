package com.bytedance.ttgame.record;

import java.io.File;

/** Output files of a recording. */
public final class RecordFileUtils {
    private RecordFileUtils() {
    }

    /** Makes the folders {@code path} is to be written in and removes an old file of that name. */
    public static boolean prepareFile(String path) {
        File file = new File(path).getAbsoluteFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return !file.exists() || file.delete();
    }
}
