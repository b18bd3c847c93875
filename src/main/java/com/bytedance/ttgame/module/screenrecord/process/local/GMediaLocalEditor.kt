/*
 * Feeds a GMediaEditor from a LocalEditorInfo description: video clips, background audio, image
 * stickers and multi-line text stickers. Each add method walks its list in order, validates
 * inputs, and on the first failure reports code -999 through the IVECompileListener and returns
 * false; items added before the failure stay on the editor. Sticker placement for images and text
 * goes through one shared helper that converts normalized position and anchor values into pixel
 * offsets inside the output frame.
 */
package com.bytedance.ttgame.module.screenrecord.process.local

import android.graphics.BitmapFactory
import android.graphics.Point

import com.bytedance.game.geditor.api.GMediaEditor
import com.bytedance.game.geditor.api.GScaleType
import com.bytedance.game.geditor.api.effect.GScaleEffect
import com.bytedance.game.geditor.api.effect.IBaseEffect
import com.bytedance.game.geditor.api.effect.GTimeSpeedEffect
import com.bytedance.game.geditor.api.source.GAudioClip
import com.bytedance.game.geditor.api.source.visual.GImageSticker
import com.bytedance.game.geditor.api.source.visual.GTextSticker
import com.bytedance.game.geditor.api.source.visual.GVideoClip
import com.bytedance.ttgame.module.screenrecord.EditorBGM
import com.bytedance.ttgame.module.screenrecord.EditorText
import com.bytedance.ttgame.module.screenrecord.LocalEditorInfo
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.VEVideoInfo
import com.bytedance.ttgame.module.screenrecord.process.FFmpegWorker
import com.bytedance.ttgame.module.screenrecord.process.IVECompileListener

import java.io.File

import timber.log.Timber

object GMediaLocalEditor {

    private const val VIDEO_SOURCE_LOCAL_VIDEO = 1

    /**
     * Builds the input path list first and only then adds clips, so an out-of-range videoIndex
     * aborts before the editor receives any video. Returns false if validation fails or no video
     * was collected.
     */
    fun addVideoList(
        editor: GMediaEditor,
        infoMode: LocalEditorInfo,
        cutVideoList: List<String>,
        listener: IVECompileListener
    ): Boolean {
        val videoList = infoMode.videoList
        val inputVideoList = arrayListOf<String>()
        //按照videoSource和videoIndex组装视频列表
        videoList.forEach {
            if (it.getVideoSource() == VIDEO_SOURCE_LOCAL_VIDEO) {
                inputVideoList.add(it.filePath())
            } else {
                // A non-local entry must index into cutVideoList; for example index 3 with three
                // cut videos fails here.
                if (it.getVideoIndex() >= cutVideoList.size) {
                    listener.onCompileFinished(
                        -999,
                        "template.videoIndex >= cutVideoList.size"
                    )
                    return false
                } else {
                    inputVideoList.add(cutVideoList[it.getVideoIndex()])
                }
            }
        }

        // A path whose info cannot be read gets a zero-filled VEVideoInfo, so its duration is 0
        // and it gets 0f below.
        val videoInfos = inputVideoList.map { path ->
            FFmpegWorker.getVideoInfo(path) ?: VEVideoInfo(0, 0, 0)
        }

        // Both lists have the same length because every videoList entry either added exactly one
        // path or returned early, so the index lines up. The value is 1f only for a local video at
        // least 1000 ms long; a 900 ms local clip or any cut video gives 0f.
        val useMain = videoList.mapIndexed { index, editorVideo ->
            if (editorVideo.getVideoSource() == VIDEO_SOURCE_LOCAL_VIDEO && videoInfos[index].duration >= 1000) 1f else 0f
        }

        Timber.tag("screenrecord-debug").d("GMediaEditor start add video: ")
        inputVideoList.forEachIndexed { index, s ->
            val videoClip = GVideoClip(s,useMain[index].toDouble(),-1.0,videoList[index].getVolume(), GScaleType.TYPE_CENTER_INSIDE)
            // Effects are only attached when they change something: a speed of 1f or a scale of 1f
            // adds no effect, and the scale is applied equally on both axes.
            videoClip.effectList = ArrayList<IBaseEffect>().apply {
                if (videoList[index].getSpeed() != 1f) {
                    add(GTimeSpeedEffect(0.0,-1.0,videoList[index].getSpeed().toDouble()))
                }
                if (videoList[index].getScale() != 1f) {
                    add(GScaleEffect(0.0,-1.0,videoList[index].getScale(),videoList[index].getScale()))
                }
            }
            Timber.tag("screenrecord-debug").d("GMediaEditor add video: $videoClip")
            editor.addVideoClip(videoClip)

        }

        return inputVideoList.isNotEmpty()
    }

    /**
     * Validates and adds background audio clips one by one, copying their start and end cell and
     * percent from the EditorBGM.
     */
    fun addBgmList(
        editor: GMediaEditor,
        editorBgmList: List<EditorBGM>,
        listener: IVECompileListener
    ): Boolean {

        editorBgmList.forEach {
            val bgmFile = File(it.filePath())
            // Re-wrapping with the absolute path makes the existence check and the error message
            // use the path resolved against the working directory.
            val realBgmFile = File(bgmFile.absolutePath)
            if (!realBgmFile.exists()) {
                val e = Throwable("file: ${bgmFile.absolutePath} not exists")
                Timber.tag("screenrecord-debug").d("GMediaEditor error")
                Timber.tag("screenrecord-debug").e(e)
                listener.onCompileFinished(-999, "GMediaEditor error file: ${bgmFile.absolutePath} not exists")
                return false
            }
            val audioClip = GAudioClip(it.filePath(),0.0,0.0,it.getVolume(),true)
            audioClip.startVideoIndex = it.getStartCell()
            audioClip.startVideoPercent = it.getStartPercent()
            audioClip.endVideoIndex = it.getEndCell()
            audioClip.endVideoPercent = it.getEndPercent()
            Timber.tag("screenrecord-debug").d("GMediaEditor add audio: $audioClip")
            editor.addAudioClip(audioClip)
        }
        return true
    }

    /**
     * Adds each image as a sticker sized from the output width and the image's own aspect ratio.
     */
    fun addImageList(
        editor: GMediaEditor,
        infoMode: LocalEditorInfo,
        listener: IVECompileListener
    ): Boolean {
        infoMode.imageList.forEach {
            val image = GImageSticker(it.filePath())
            val realImageFile = File(it.filePath())
            if (!realImageFile.exists()) {
                val e = Throwable("file: ${realImageFile.absolutePath} not exists")
                Timber.tag("screenrecord-debug").d("GMediaEditor image error")
                Timber.tag("screenrecord-debug").e(e)
                listener.onCompileFinished(-999, "GMediaEditor image error, file: ${realImageFile.absolutePath} not exists")
                return false
            }
            val option = BitmapFactory.Options()
            option.inJustDecodeBounds = true
            // 这里只去解码图片宽、高，非常快速就出结果
            BitmapFactory.decodeFile(realImageFile.absolutePath, option)
            // A file that exists but cannot be decoded as an image leaves non-positive bounds, and
            // is reported the same way as a missing file.
            if (option.outWidth <= 0 || option.outHeight <= 0) {
                val msg = "GMediaEditor addImageList BitmapFactory.decodeFile ${it.filePath()} error, option.outWidth = ${option.outWidth}, option.outHeight = ${option.outHeight}"
                Util.errorLog(msg)
                listener.onCompileFinished(-999, msg)
                return false
            }
            // Sticker width is a fraction of the output width; height keeps the source aspect
            // ratio. Example: scale 0.5, output width 1080 and a 400x200 image give 540 wide and
            // 540*200/400 = 270 high.
            val width = it.getScale() * infoMode.width

            //TODO 这里的 option.outHeight 是否需要将 top 和 bottom 的高度去除？
            val height = it.getScale() * infoMode.width * option.outHeight /
                    option.outWidth

            val offset = getStickerPosition(it.getAnchorX(), it.getAnchorY(), it.getPositionX(),
                it.getPositionY(), width.toInt(), height.toInt(),
                infoMode.width, infoMode.height)

            image.imageWidth = width.toInt()
            image.imageHeight = height.toInt()
            image.offsetX = offset.x
            image.offsetY = offset.y
            image.startVideoIndex = it.getStartCell()
            image.endVideoIndex = it.getEndCell()
            image.startVideoPercent = it.getStartPercent()
            image.endVideoPercent = it.getEndPercent()
            image.useTimeOffset = it.getTimeOffset()
            image.startVideoOffsetMs = it.getStartOffset()
            image.endVideoOffsetMs = it.getEndOffset()

            Timber.tag("screenrecord-debug").d("GMediaEditor image: $image")
            editor.addSticker(image)
        }
        return true
    }

    /**
     * Adds one text sticker per EditorText, with one measured offset per content line; entries
     * with no lines are skipped without error.
     */
    fun addTextList(
        editor: GMediaEditor,
        stickerList: List<EditorText>,
        infoMode: LocalEditorInfo,
        listener: IVECompileListener
    ): Boolean {
        stickerList.forEach {
            if (it.getContent().isEmpty()) {
                return@forEach
            }
            val firstLine = it.getContent()[0]
            val gText = GTextSticker(0.0, 0.0, firstLine)
            
            // The input color is read as #RRGGBBAA and rewritten as #AARRGGBB, e.g. "#11223344"
            // becomes "#44112233". A string shorter than nine characters makes substring throw,
            // and the default "#FF000000" is kept.
            var colorString = "#FF000000"
            try {
                val alpha = it.getColor().substring(7, 9)
                val rgb = it.getColor().substring(1, 7)
                colorString = "#$alpha$rgb"
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            // Each line is set on the same sticker and measured in turn, so each offset reflects
            // that line's own laid-out size; textOffsetList ends up with one offset per line, in
            // content order.
            it.getContent().forEach { text ->
                gText.text = text
                gText.fontPath = it.filePath()
                gText.textColor = colorString
                gText.textSize = it.getFontSize()
                val textLayoutView = editor.getTextLayoutView(gText)

                val offset = getStickerPosition(it.getAnchorX(), it.getAnchorY(),
                                it.getPositionX(), it.getPositionY(),
                                textLayoutView.width, textLayoutView.height,
                                infoMode.width, infoMode.height)
                gText.textOffsetList.add(offset)
            }
            gText.offsetX = 0
            gText.offsetY = 0
            gText.text = ""
            gText.startVideoIndex = it.getStartCell()
            gText.endVideoIndex = it.getEndCell()
            gText.startVideoPercent = it.getStartPercent()
            gText.endVideoPercent = it.getEndPercent()
            gText.useTimeOffset = it.getTimeOffset()
            gText.startVideoOffsetMs = it.getStartOffset()
            gText.endVideoOffsetMs = it.getEndOffset()
            // A separate copy of the lines is stored so the sticker's list does not share the
            // EditorText's list.
            val ge = arrayListOf<String>()
            ge.addAll(it.getContent())
            gText.textList = ge
            Timber.tag("screenrecord-debug").d("GMediaEditor text: $gText")
            editor.addSticker(gText)
        }
        return true
    }

    /**
     * Turns normalized position and anchor values into a top-left pixel offset. For x, anchorX -1
     * puts the sticker's left edge at the position, 0 centers it, 1 puts its right edge there:
     * container 1080, positionX 0.5, width 200, anchorX 0 gives 540 - 100 = 440.
     */
    private fun getStickerPosition(
        anchorX: Float,
        anchorY: Float,
        positionX: Float,
        positionY: Float,
        stickerWidth: Int,
        stickerHeight: Int,
        containerWidth: Int,
        containerHeight: Int
    ): Point {
        val offsetX = containerWidth * positionX - stickerWidth * (anchorX + 1) / 2
        // The y anchor runs the other way: anchorY 1 puts the top edge at the position and -1 the
        // bottom edge. Example: container 1920, positionY 0.25, height 100, anchorY 0 gives 480 -
        // 50 = 430.
        val offsetY = containerHeight * positionY - stickerHeight * (1 - anchorY) / 2

        // Fractions are truncated toward zero by toInt().
        return Point(offsetX.toInt(), offsetY.toInt())
    }
}
