package com.bytedance.game.showmaker.api.record

import com.bytedance.game.showmaker.api.core.model.MakerError

/** One path and offset per audio track. */
data class RecordAudioFileResult(val path: List<String>, val offsetMs: List<Number>, val error: MakerError)
