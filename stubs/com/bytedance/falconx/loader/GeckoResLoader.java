/*
 * Stand-in for Falconx's Gecko resource loader (not served): reads the offline packages Gecko
 * unpacks under root/<accessKey>/<channel>/<version>/res/, taking each channel's highest version.
 * A key is "<channel>/<path in the package>".
 */
package com.bytedance.falconx.loader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Each key resolves against the channel's highest numeric version folder at each call, so a newly
 * unpacked version takes over at once. A key with no channel part, or one containing "..", counts
 * as missing. After release, every lookup throws IllegalStateException.
 */
public class GeckoResLoader {
    private final File keyRoot;
    private boolean released;

    public GeckoResLoader(Context context, String accessKey, File root) {
        this.keyRoot = new File(root, accessKey);
    }

    public InputStream getInputStream(String key) throws Exception {
        File file = resolve(key);
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException("no gecko resource " + key);
        }
        return new FileInputStream(file);
    }

    public boolean exists(String key) {
        File file = resolve(key);
        return file != null && file.isFile();
    }

    /** Each channel under the access key with its highest version. */
    public Map<String, Long> getChannelVersions() {
        checkOpen();
        Map<String, Long> versions = new HashMap<>();
        File[] channels = keyRoot.listFiles(File::isDirectory);
        if (channels != null) {
            for (File channel : channels) {
                long version = latest(channel);
                if (version >= 0) {
                    versions.put(channel.getName(), version);
                }
            }
        }
        return versions;
    }

    public void release() {
        released = true;
    }

    private File resolve(String key) {
        checkOpen();
        int slash = key.indexOf('/');
        if (slash <= 0 || key.contains("..")) {
            return null;
        }
        File channel = new File(keyRoot, key.substring(0, slash));
        long version = latest(channel);
        return version < 0 ? null : new File(channel, version + "/res/" + key.substring(slash + 1));
    }

    private static long latest(File channel) {
        long best = -1;
        String[] names = channel.list();
        if (names != null) {
            for (String name : names) {
                try {
                    best = Math.max(best, Long.parseLong(name));
                } catch (NumberFormatException e) {
                    // not a version folder
                }
            }
        }
        return best;
    }

    private void checkOpen() {
        if (released) {
            throw new IllegalStateException("loader released");
        }
    }
}
