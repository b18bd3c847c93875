// Stand-in for TTVideoEngine's data loader cache entry: bytes cached from the start, the media's
// size and the cached file.
package com.ss.ttvideoengine;

public class DataLoaderCacheInfo {
    public long mCacheSizeFromZero;
    public long mMediaSize;
    public String mLocalFilePath;
}
