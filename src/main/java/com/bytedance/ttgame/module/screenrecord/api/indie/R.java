package com.bytedance.ttgame.module.screenrecord.api.indie;

public final class R {
    private R() {
    }
}
