/*
 * Wraps a RecordError in an exception so callers can throw it and read error back.
 */
package com.bytedance.ttgame.module.screenrecord

internal class ScreenRecordException(val error: RecordError): Exception()
