package com.bytedance.gamerecord.ulien.common;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/** A media file that encoders add tracks to and write samples into. */
public interface AvMuxer {
    int addTrack(MediaFormat format);

    /** Starts the file once every expected track is added; true while it is started. */
    boolean ensureStarted();

    boolean isStarted();

    void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info);

    String getOutputPath();
}
