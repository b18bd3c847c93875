package com.bytedance.gmvideoplayer.render.vulkan;

public final class R {

    private R() {
    }
}
