/*
 * Describes one clip on a video timeline: a local file path, a trim start point, the duration left
 * after trimming, a volume, a scale type and a list of effects. Each constructor sets only the
 * fields it takes. The rest keep their defaults: trim 0.0, duration 0.0, volume 1.0, center crop
 * and an empty effect list.
 */
package com.bytedance.game.geditor.api.source.visual

import com.bytedance.game.geditor.api.GScaleType
import com.bytedance.game.geditor.api.effect.IBaseEffect
import java.io.Serializable

/**
 * description: 视频片段，相当于视频时间轴上的一个clip区域
 */
open class GVideoClip : Serializable {

    // 视频本地资源路径
    var filePath: String = ""

    // 裁剪开始点
    var trimIn: Double = 0.0

    // 裁剪后的时长
    var duration: Double = 0.0

    // 音量,默认为1.0
    var volume: Float = 1.0f

    // 缩放类型
    var scaleType: GScaleType = GScaleType.TYPE_CENTER_CROP

    // 视频片段的特效列表
    var effectList: List<IBaseEffect> = ArrayList()

    /**
     * Only the path is set, so trimIn and duration both stay 0.0 until assigned.
     */
    constructor(filePath: String) {
        this.filePath = filePath
    }

    constructor(filePath: String, scaleType: GScaleType) {
        this.filePath = filePath
        this.scaleType = scaleType
    }

    constructor(filePath: String, trimIn: Double, duration: Double, volume: Float, scaleType: GScaleType) {
        this.filePath = filePath
        this.trimIn = trimIn
        this.duration = duration
        this.volume = volume
        this.scaleType = scaleType
    }

    constructor(
        filePath: String, trimIn: Double, duration: Double,
        volume: Float, scaleType: GScaleType, effectList: List<IBaseEffect>
    ) {
        this.filePath = filePath
        this.trimIn = trimIn
        this.duration = duration
        this.volume = volume
        this.scaleType = scaleType
        this.effectList = effectList
    }

    /**
     * Prints every field, including the effect list through each effect's own toString.
     */
    override fun toString(): String {
        return "GVideoClip(filePath='$filePath', trimIn=$trimIn, duration=$duration, volume=$volume, " +
                "scaleType=$scaleType, effectList=$effectList)"
    }


}
