/*
 * Path and ms offset of a recorded video, plus its error.
 */
package com.bytedance.game.showmaker.api.record

import com.bytedance.game.showmaker.api.core.model.MakerError

data class RecordVideoFileResult(val path: String, val offsetMs: Long, val error: MakerError)
