package com.bytedance.ttgame.audio;

/** An encoder that the audio hook feeds. */
public interface AudioEncoder extends AudioDataCallback {
}
