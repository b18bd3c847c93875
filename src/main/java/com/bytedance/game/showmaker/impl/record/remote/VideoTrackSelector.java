/*
 * Extends the muxer wrapper so callers can get its video track. isReady scans the inherited track
 * array for the first non-null entry whose type is "video", stores it, and reports whether one was
 * found. getVideoTrack returns that stored entry, which stays null until isReady has found one.
 */
package com.bytedance.game.showmaker.impl.record.remote;

import com.bytedance.gamerecord.ulien.common.MediaMuxerWrapper;
import com.bytedance.gamerecord.ulien.common.MediaMuxerWrapper.MediaTrackInfo;

/**
 * MediaMuxerWrapper 的子类，方便获取视频track
 */
public class VideoTrackSelector extends MediaMuxerWrapper {

    protected MediaMuxerWrapper.MediaTrackInfo selectedTrack = null;

    public VideoTrackSelector(String path) {
        super(path);
    }

    // 判断视频track是否已经确定，即是否准备好
    @Override
    public boolean isReady() {

        boolean isReady = false;

        MediaTrackInfo[] trackInfos = this.tracks;
        int count = trackInfos.length;

        for(int index = 0; index < count; ++index) {
            MediaTrackInfo info = trackInfos[index];
            if (info != null && info.getType().equals("video")) {
                selectedTrack = info;
                isReady = true;
                break;
            }
        }

        return isReady;
    }

    public MediaMuxerWrapper.MediaTrackInfo getVideoTrack() {
        return selectedTrack;
    }
}
