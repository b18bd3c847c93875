package com.bytedance.ttgame.module.gamevideoplayer.api;

public final class R {
    private R() {
    }
}
