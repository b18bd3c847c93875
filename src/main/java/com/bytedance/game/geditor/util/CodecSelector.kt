/*
 * Chooses and creates video codecs for a MediaFormat. getVideoCodecNames scans the regular codec
 * list and keeps codecs of the requested direction whose capabilities for the format's MIME type
 * accept its size and bitrate. It logs the capabilities of each codec it inspects and orders the
 * result with hardware codecs first. createCodec then takes such a name list and returns the first
 * codec that can be created, so the first method's output is meant to feed the second.
 */
package com.bytedance.game.geditor.util

import android.annotation.SuppressLint
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import java.util.Comparator
import java.util.Locale

object CodecSelector {


    fun createCodec(codecNameList: List<String>) : MediaCodec{
        EditorLog.debug("createCodec() called with: codecNameList = $codecNameList")
        // Names are tried in list order, and a name that fails to create is logged and skipped. An
        // empty list, or a list where every name fails, falls through to the exception below.
        for(codecName in codecNameList) {
            try {
                return MediaCodec.createByCodecName(codecName)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        throw Exception("createCodec() failed: no suitable codecs ! codecNameList = $codecNameList")
    }

    fun getVideoCodecNames(format: MediaFormat, isEncoder: Boolean) : List<String> {
        EditorLog.debug("fetchVideoCodecInfo() called with: format = $format, isEncoder = $isEncoder")

        val codecList = findMatchingCodecs(isEncoder, format)
        // sortedWith is stable, so codecs of equal priority keep the order MediaCodecList reported
        // them in.
        val sortedCodecList = codecList.sortedWith(PriorityComparator())
        val codecNameList = sortedCodecList.map { it.name }
        return codecNameList

    }

    private fun findMatchingCodecs(isEncoder: Boolean, format: MediaFormat) : List<MediaCodecInfo> {

        val mime = format.getString(MediaFormat.KEY_MIME)
        val matchingCodecs = mutableListOf<MediaCodecInfo>()
        val codecInfos = MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()
        for (codecInfo in codecInfos) {
            // Only encoders are kept when isEncoder is true, and only decoders otherwise.
            if (codecInfo.isEncoder() != isEncoder) {
                continue
            }
            // Codecs that don't list the MIME type, or whose capability checks throw, are dropped
            // silently by the empty catch.
            try {
                val capabilities = codecInfo.getCapabilitiesForType(mime)
                dumpCapabilities(codecInfo, capabilities)
                val videoCapabilities = capabilities.videoCapabilities
                if(supportsFormat(format, videoCapabilities)) {
                    matchingCodecs.add(codecInfo)
                }
            } catch (t: Throwable) { }
        }
        return matchingCodecs
    }

    private fun dumpCapabilities(codecInfo: MediaCodecInfo, capabilities: MediaCodecInfo.CodecCapabilities) {
        EditorLog.debug("dumpCapability codec_name: ${codecInfo.name}")
        // maxSupportedInstances needs API 23 and the hardware/software flags need API 29, hence
        // the version guards.
        if (Build.VERSION.SDK_INT >= 23) {
            EditorLog.debug("maxSupportedInstances: ${capabilities.maxSupportedInstances}")
        }

        if(Build.VERSION.SDK_INT >= 29) {
            EditorLog.debug("isHardwareAccelerated: ${codecInfo.isHardwareAccelerated}")
            EditorLog.debug("isSoftwareOnly: ${codecInfo.isSoftwareOnly}")
        }

        val videoCaps = capabilities.videoCapabilities
        if(videoCaps != null) {
            EditorLog.debug("height_range: ${videoCaps.supportedHeights}")
            EditorLog.debug("width_range: ${videoCaps.supportedWidths}")
            EditorLog.debug("frame_rate_range: ${videoCaps.supportedFrameRates}")
            EditorLog.debug("bitrate_range: ${videoCaps.bitrateRange}")
            EditorLog.debug("width_alignment: ${videoCaps.widthAlignment}")
            EditorLog.debug("height_alignment: ${videoCaps.heightAlignment}")
        }
    }

    private class PriorityComparator : Comparator<MediaCodecInfo> {

        override fun compare(o1: MediaCodecInfo, o2: MediaCodecInfo): Int {
            return compareValues(priority(o1), priority(o2))
        }

    }

    /**
     * Lower values sort first: hardware codecs get 0 and everything else gets 1.
     */
    private fun priority(codecInfo: MediaCodecInfo) : Int {
        return if(isHardwareCodec(codecInfo)) {
            0
        } else {
            1
        }
    }

    @SuppressLint("NewApi")
    private fun isHardwareCodec(codecInfo: MediaCodecInfo): Boolean {
        // Below API 29, a codec counts as hardware whenever the name heuristic doesn't mark it as
        // software.
        return if (Build.VERSION.SDK_INT >= 29) {
            codecInfo.isHardwareAccelerated
        } else {
            !isSoftwareCodec(codecInfo)
        }
    }

    @SuppressLint("NewApi")
    private fun isSoftwareCodec(info: MediaCodecInfo): Boolean {
        return if (Build.VERSION.SDK_INT >= 29) {
            info.isSoftwareOnly
        } else {
            // The name is lowercased with Locale.US so matching ignores the device locale. For
            // example, omx.google.h264.decoder and omx.sec.avc.sw.dec count as software and
            // omx.qcom.video.decoder.avc does not. Names starting with arc. never count as
            // software, and names without an omx. or c2. prefix always do.
            val name = info.name.lowercase(Locale.US)
            if (name.startsWith("arc.")) {
                false
            } else name.startsWith("omx.google.")
                    || name.startsWith("omx.ffmpeg.")
                    || name.startsWith("omx.sec.") && name.contains(".sw.")
                    || name == "omx.qcom.video.decoder.hevcswvdec"
                    || name.startsWith("c2.android.")
                    || name.startsWith("c2.google.")
                    || !name.startsWith("omx.") && !name.startsWith("c2.")
        }
    }

    private fun supportsFormat(format: MediaFormat, caps: MediaCodecInfo.VideoCapabilities) : Boolean {
        val w = format.getInteger(MediaFormat.KEY_WIDTH)
        val h = format.getInteger(MediaFormat.KEY_HEIGHT)

        // A missing bitrate becomes 0, which skips the bitrate check.
        val bitr = try {
            format.getInteger(MediaFormat.KEY_BIT_RATE)
        } catch (t: Throwable) {
            0
        }

        // A null bitrate range yields null and so fails the check. For example, 1920x1080 at
        // 8000000 passes only if the size is supported and the range includes 8000000.
        val bitrateContains = if(bitr == 0) true else caps.bitrateRange?.contains(bitr)
        return caps.isSizeSupported(w, h) && bitrateContains == true
    }


}
