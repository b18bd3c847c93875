// Stand-in for pipo pay's configuration (com.bytedance.pipo.game.PipoConfig).
package com.bytedance.pipo.game;

import android.app.Application;

import com.bytedance.pipo.game.api.PipoPayListener;
import com.bytedance.pipo.game.api.PipoPayResultCallback;

/**
 * Holds the builder's values as they stood when build() ran. A setter that was never called leaves
 * its field null, since build() checks nothing.
 */
public class PipoConfig {
    private final Application application;
    private final String baseUrl;
    private final String iapKey;
    private final PipoPayListener listener;
    private final PipoPayResultCallback callback;

    private PipoConfig(Builder builder) {
        application = builder.application;
        baseUrl = builder.baseUrl;
        iapKey = builder.iapKey;
        listener = builder.listener;
        callback = builder.callback;
    }

    public Application getApplication() {
        return application;
    }

    /** The pay back end's URL, without the trailing '/'. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public String getIapKey() {
        return iapKey;
    }

    public PipoPayListener getListener() {
        return listener;
    }

    public PipoPayResultCallback getCallback() {
        return callback;
    }

    public static class Builder {
        private final Application application;
        private String baseUrl;
        private String iapKey;
        private PipoPayListener listener;
        private PipoPayResultCallback callback;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setIapKey(String iapKey) {
            this.iapKey = iapKey;
            return this;
        }

        public Builder setListener(PipoPayListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCallback(PipoPayResultCallback callback) {
            this.callback = callback;
            return this;
        }

        public PipoConfig build() {
            return new PipoConfig(this);
        }
    }
}
