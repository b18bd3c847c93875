package com.bytedance.gmvideoplayer.player.base.api;

/** Media bytes a player reads by position instead of from a URL. */
public interface DataSource {
    /** Reads up to size bytes at position into buffer from offset; returns the count read. */
    int read(long position, byte[] buffer, int offset, int size);

    long getSize();

    void close();
}
