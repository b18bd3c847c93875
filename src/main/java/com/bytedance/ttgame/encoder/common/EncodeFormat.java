package com.bytedance.ttgame.encoder.common;

/**
 * 编码格式
 */
public enum EncodeFormat {

    /** PCM 原始数据 */
    PCM,
    /** AAC 编码 */
    AAC
}
