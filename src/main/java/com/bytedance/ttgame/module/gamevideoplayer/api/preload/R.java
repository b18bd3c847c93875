package com.bytedance.ttgame.module.gamevideoplayer.api.preload;

public final class R {
    private R() {
    }
}
