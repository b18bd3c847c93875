/*
 * Holds the string keys under which recording-quality metrics are reported: jank counts, expected
 * game and capture frame rates, normalized jank figures, ignored-section duration, single-codec
 * and dynamic-frame-rate flags, and slow startup.
 */
package com.bytedance.ttgame.record.video.utils;

/**
 * 用于声明数据指标相关Key
 */
public class VideoMonitorConst {

    // 帧率检测区间内，出现抖动
    public static final String KEY_SMALL_JANK = "game_small_jank";
    /**
     * The _0 to _2 suffixes give separate metric names alongside the base small-jank key.
     */
    public static final String KEY_SMALL_JANK_0 = "game_small_jank_0";
    public static final String KEY_SMALL_JANK_1 = "game_small_jank_1";
    public static final String KEY_SMALL_JANK_2 = "game_small_jank_2";

    // 帧率检测区间内，出现抖动
    public static final String KEY_BIG_JANK = "game_big_jank";
    /**
     * The big-jank keys follow the same pattern as the small-jank keys: a base key plus suffixes
     * _0 to _2.
     */
    public static final String KEY_BIG_JANK_0 = "game_big_jank_0";
    public static final String KEY_BIG_JANK_1 = "game_big_jank_1";
    public static final String KEY_BIG_JANK_2 = "game_big_jank_2";

    // 该次录屏的期望帧率
    public static final String KEY_EXPECT_GAME_FPS = "expect_game_fps";

    // 这次录屏的期望抓屏帧率
    public static final String KEY_NOW_EXPECT_CAPTURE_FPS = "now_expect_capture_fps";
    public static final String KEY_ORIGIN_EXPECT_CAPTURE_FPS = "origin_expect_capture_fps";

    // 期望帧率和实际期望帧率之间差异
    public static final String KEY_GAP_TO_EXPECT_GAME_FPS = "gap_to_expect_game_fps";

    // 快速调整抓屏帧率
    public static final String KEY_FAST_ADAPT_FRAME = "fast_adapt_frame";

    // 标准化后的卡顿指标
    public static final String KEY_NORMALIZED_BIG_JANK = "nor_game_big_jank";
    /**
     * Among the normalized keys, only the _2 suffix has a separate variant.
     */
    public static final String KEY_NORMALIZED_BIG_JANK_2 = "nor_game_big_jank_2";
    public static final String KEY_NORMALIZED_SMALL_JANK = "nor_game_small_jank";
    public static final String KEY_NORMALIZED_SMALL_JANK_2 = "nor_game_small_jank_2";

    /**
     * These keys are distinct from the normalized pair above and are reported under their own
     * names.
     */
    public static final String KEY_REAL_NORMALIZED_BIG_JANK = "real_nor_game_big_jank";
    public static final String KEY_REAL_NORMALIZED_SMALL_JANK = "real_nor_game_small_jank";

    // 卡顿区间的时长
    public static final String KEY_IGNORE_SECTION_DURATION = "game_ignore_section_duration_ms";

    // 是否开启单路编码 true表示开启 false表示关闭
    public static final String KEY_IS_SINGLE_CODEC_ENABLE = "is_single_codec_enable";

    public static final String KEY_USE_DYNAMIC_FPS = "use_dynamic_fps";

    /**
     * The dynamic-frame-rate hit keys are three numbered keys plus one downgrade key and one
     * upgrade key.
     */
    public static final String KEY_DY_FPS_HIT_0 = "dy_fps_hit_0";
    public static final String KEY_DY_FPS_HIT_1 = "dy_fps_hit_1";
    public static final String KEY_DY_FPS_HIT_2 = "dy_fps_hit_2";
    public static final String KEY_DY_FPS_HIT_EXCEPT_DOWNGRADE = "dy_fps_hit_downgrade";
    public static final String KEY_DY_FPS_HIT_EXCEPT_UPGRADE = "dy_fps_hit_upgrade";

    public static final String KEY_SLOW_STARTUP = "slow_startup";

}
