// Stand-in for the TTVideoEngine player's custom data source (the engine is not served).
package com.ss.ttm.player;

public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size);

    long getSize();

    void close();
}
