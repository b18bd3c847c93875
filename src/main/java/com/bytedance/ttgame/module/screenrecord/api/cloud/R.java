package com.bytedance.ttgame.module.screenrecord.api.cloud;

public final class R {
    private R() {
    }
}
