/*
 * Holds a fixed set of download parameters, built only through the nested Builder. The builder
 * takes the context and url up front, the optional setters chain on that same builder, and build
 * copies each value into final fields. Options left unset keep Java defaults: null for fileName,
 * filePath and taskKey, and 0 for retryCount and throttleNetSpeed.
 */
package com.bytedance.ttgame.module.download.api;

import android.content.Context;

/** What to download, where to, and how. */
public class DownloadConfig {
    public final Context context;
    public final String url;
    public final String fileName;
    public final String filePath;
    public final int retryCount;
    public final int throttleNetSpeed;
    public final String taskKey;

    private DownloadConfig(Builder builder) {
        context = builder.context;
        url = builder.url;
        fileName = builder.fileName;
        filePath = builder.filePath;
        retryCount = builder.retryCount;
        throttleNetSpeed = builder.throttleNetSpeed;
        taskKey = builder.taskKey;
    }

    public static class Builder {
        private final Context context;
        private final String url;
        private String fileName;
        private String filePath;
        private int retryCount;
        private int throttleNetSpeed;
        private String taskKey;

        /**
         * No checks are made here; context and url are stored exactly as given, including null.
         */
        public Builder(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setThrottleNetSpeed(int throttleNetSpeed) {
            this.throttleNetSpeed = throttleNetSpeed;
            return this;
        }

        public Builder setTaskKey(String taskKey) {
            this.taskKey = taskKey;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values. Changing the builder
         * afterwards leaves configs already built untouched, so one builder can yield several
         * configs.
         */
        public DownloadConfig build() {
            return new DownloadConfig(this);
        }
    }
}
