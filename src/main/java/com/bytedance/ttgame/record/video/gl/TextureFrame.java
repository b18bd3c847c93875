/*
 * Pooled holder for one captured texture and its metadata, passed on as a Frame. obtain reuses a
 * pooled instance when one is available and counts attempts and hits; recycle clears the file
 * descriptor and returns the frame to the pool; logStats logs the hit ratio, then resets the
 * counters and empties the pool.
 */
package com.bytedance.ttgame.record.video.gl;

import android.os.ParcelFileDescriptor;

import com.bytedance.gamerecord.ulien.utils.ModelPool;
import com.bytedance.ttgame.record.video.utils.UlienLog;

/**
 * textureFrame
 */
public class TextureFrame implements Frame {
    private static final String TAG = "TextureFrame";

    /**
     * Static, so the counts cover every obtain since the last logStats.
     */
    private static long tryCount = 0;
    private static long hitCount = 0;

    private static final ModelPool<TextureFrame> pool = new ModelPool<TextureFrame>();

    public int textureId;
    public int width;
    public int height;
    public int rotation;
    public long timestamp;
    public long duration;
    public ParcelFileDescriptor fileDescriptor;

    public static TextureFrame obtain(int textureId, int width, int height, int rotation, long timestamp) {
        ++tryCount;

        // Reused frames get every field below overwritten, and duration is reset to zero.
        TextureFrame frame = pool.acquire(false);
        if (frame != null) {
            ++hitCount;
        } else {
            frame = new TextureFrame();
        }
        frame.textureId = textureId;
        frame.width = width;
        frame.height = height;
        frame.rotation = rotation;
        frame.timestamp  = timestamp;
        frame.duration = 0;
        return frame;
    }

    public static void recycle(TextureFrame frame) {
        // obtain never sets fileDescriptor, so clearing it here keeps a reused frame from carrying
        // the previous one.
        frame.fileDescriptor = null;
        pool.release(frame);
    }

    public static void logStats() {
        UlienLog.d(TAG, "try: " + tryCount
            + ", hit: " + hitCount
            + ", hit ratio:" + (tryCount == 0? 0f : (hitCount * 1f / tryCount)));
        tryCount = 0;
        hitCount = 0;
        pool.clear();
    }
}
