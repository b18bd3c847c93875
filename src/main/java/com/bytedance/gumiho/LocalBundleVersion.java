package com.bytedance.gumiho;

/** The version of an RN bundle held on the device. */
public class LocalBundleVersion {
    public String channel;
    public long version;
}
