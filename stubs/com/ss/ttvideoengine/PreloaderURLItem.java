// Stand-in for TTVideoEngine's preload task: a cache key, the URLs to fetch and a listener.
package com.ss.ttvideoengine;

public class PreloaderURLItem {
    final String key;
    final String vid;
    final int size;
    final String[] urls;
    int priority;
    IPreLoaderItemCallBackListener listener;

    public PreloaderURLItem(String key, String vid, int size, String[] urls) {
        this.key = key;
        this.vid = vid;
        this.size = size;
        this.urls = urls;
    }

    public void setPriorityLevel(int priority) {
        this.priority = priority;
    }

    public void setCallBackListener(IPreLoaderItemCallBackListener listener) {
        this.listener = listener;
    }
}
