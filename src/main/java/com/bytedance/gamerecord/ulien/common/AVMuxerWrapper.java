/*
 * Holds the muxer back until each expected track exists: isReady is true only when the video
 * track, if wanted, and the audio track, if wanted, have been added.
 */
package com.bytedance.gamerecord.ulien.common;

/** A muxer that starts only once it holds the video and/or audio track it was told to expect. */
public class AVMuxerWrapper extends MediaMuxerWrapper {
    private final boolean hasVideo;
    private final boolean hasAudio;

    public AVMuxerWrapper(String outputPath, boolean hasVideo, boolean hasAudio) {
        super(outputPath);
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;
    }

    @Override
    public boolean isReady() {
        return (!hasVideo || getVideoTrack() != null) && (!hasAudio || track("audio") != null);
    }

    public MediaTrackInfo getVideoTrack() {
        return track("video");
    }

    /**
     * Matches on the MIME prefix, so a "video/avc" track counts as video. The first match in index
     * order wins.
     */
    private synchronized MediaTrackInfo track(String type) {
        for (MediaTrackInfo info : tracks) {
            if (info != null && type.equals(info.getType())) {
                return info;
            }
        }
        return null;
    }

    int expectedTracks() {
        return (hasVideo ? 1 : 0) + (hasAudio ? 1 : 0);
    }
}
