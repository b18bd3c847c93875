package com.bytedance.ttgame.module.gamevideoplayer.bridge;

public final class R {
    private R() {
    }
}
