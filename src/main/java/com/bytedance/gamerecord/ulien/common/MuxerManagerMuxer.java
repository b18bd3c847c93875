package com.bytedance.gamerecord.ulien.common;

/**
 * A muxer shared through {@link MuxerManager} by the encoders of one output path: the file is
 * finished when each expected track's encoder has stopped it.
 */
public class MuxerManagerMuxer extends AVMuxerWrapper {
    private int stops;

    MuxerManagerMuxer(String outputPath, boolean hasVideo, boolean hasAudio) {
        super(outputPath, hasVideo, hasAudio);
    }

    @Override
    public void stop() {
        synchronized (this) {
            if (++stops < expectedTracks()) {
                return;
            }
        }
        MuxerManager.remove(this);
        super.stop();
    }
}
