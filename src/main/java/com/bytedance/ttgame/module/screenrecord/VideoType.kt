/*
 * Lists four kinds of video: default, an original or modified single clip, or an album.
 */
package com.bytedance.ttgame.module.screenrecord

enum class VideoType {
    DEFAULT,
    ORIGIN_SINGLE_CLIP,
    MODIFIED_SINGLE_CLIP,
    ALBUM
}
