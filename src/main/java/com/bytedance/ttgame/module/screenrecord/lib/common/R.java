package com.bytedance.ttgame.module.screenrecord.lib.common;

public final class R {
    private R() {
    }
}
