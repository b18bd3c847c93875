// Stand-in for TTVideoEngine's info event (key "mdlhitcachesize" tells a cache hit).
package com.ss.ttvideoengine;

public class VideoEngineInfos {
    public String key;
    public long usingMDLHitCacheSize;
    public String usingMDLPlayTaskKey;
}
