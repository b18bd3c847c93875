package com.bytedance.gamerecord.ulien.common;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The encoder process's muxers, one per output path, shared by its video and audio encoders. */
public final class MuxerManager {
    private static final Map<String, MuxerManagerMuxer> MUXERS = new HashMap<>();

    private MuxerManager() {
    }

    public static synchronized MuxerManagerMuxer getOrCreateAvMuxer(String path, boolean hasVideo, boolean hasAudio)
            throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no output path");
        }
        MuxerManagerMuxer muxer = MUXERS.get(path);
        if (muxer == null || muxer.isReleased()) {
            muxer = new MuxerManagerMuxer(path, hasVideo, hasAudio);
            MUXERS.put(path, muxer);
        }
        return muxer;
    }

    /** The muxer already made for {@code path}, else a new one for a video-only file. */
    public static MediaMuxerWrapper obtainMuxer(String path) throws IOException {
        return getOrCreateAvMuxer(path, true, false);
    }

    static synchronized void remove(MuxerManagerMuxer muxer) {
        MUXERS.remove(muxer.getOutputPath(), muxer);
    }
}
