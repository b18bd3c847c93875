package com.bytedance.ttgame.encoder.pcm;

import java.io.File;

/** Output file paths of the encoders. */
public final class OutputPathUtils {
    private OutputPathUtils() {
    }

    /** Makes the folders that {@code path} is to be written in. */
    public static void prepareOutputPath(String path) {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
