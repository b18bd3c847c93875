/*
 * Queries the device's media codec list once, caches it, and uses it to pick video encoders and
 * fit recording settings to them; it also estimates audio bitrates from a fixed table.
 * getCodecInfos fills a static cache on first use and hands out copies, so findEncoderByMimeType
 * can null out rejected entries before pickBestEncoder compares the rest, while
 * findHardwareEncoder and getSizeAlignment filter through isHardwareEncoder instead.
 * calculateCompatibleSize trims a requested size and frame rate to one encoder's capabilities.
 * estimateBitrate interpolates within the first matching tier or falls back to a formula.
 * isIgnoredCodecError reads the shared SettingsManager.ignoreCodecErrors map.
 */
package com.bytedance.ttgame.record.video.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Range;

import com.bytedance.ttgame.record.video.SettingsManager;
import com.bytedance.ttgame.record.video.utils.UlienLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class CodecUtils {
    private static final String TAG = "CodecUtils";

    /**
     * Null until the first getCodecInfos call; every static lookup in this class reads from it.
     */
    private static MediaCodecInfo[] cachedCodecInfos = null;

    /**
     * Fills the cache ahead of time so later encoder lookups skip querying the platform codec
     * list.
     */
    public static void warmUp() {
        getCodecInfos();
    }

    // Callers may null out entries, so a copy of the cache is handed out
    private static MediaCodecInfo[] getCodecInfos() {
        // Only a non-empty cache is reused, so an empty result is queried again on the next call.
        if (cachedCodecInfos != null && cachedCodecInfos.length > 0) {
            return cachedCodecInfos.clone();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Kind 0 is MediaCodecList.REGULAR_CODECS, the codecs meant for normal playback and
            // recording.
            MediaCodecList codecList = new MediaCodecList(0);
            cachedCodecInfos = codecList.getCodecInfos();
            return cachedCodecInfos.clone();
        } else {
            // Before Lollipop only the static indexed API exists, so the array is filled one codec
            // at a time.
            cachedCodecInfos = new MediaCodecInfo[MediaCodecList.getCodecCount()];
            for (int i = 0; i < cachedCodecInfos.length; ++i) {
                cachedCodecInfos[i] = MediaCodecList.getCodecInfoAt(i);
            }
            return cachedCodecInfos.clone();
        }
    }

    /**
     * Returns the largest of each hardware encoder's smaller alignment (width or height) for the
     * mime type, never below 2; before Lollipop it stays 2.
     */
    public static int getSizeAlignment(String mimeType) {
        MediaCodecInfo[] codecInfos = getCodecInfos();
        int alignment = 2;

        for (int i = 0; i < codecInfos.length; i++) {
            MediaCodecInfo codecInfo = codecInfos[i];
            if (codecInfo.isEncoder() && Arrays.asList(codecInfo.getSupportedTypes()).contains(mimeType)) {
                if (!isHardwareEncoder(codecInfo)) {
                    continue;
                }
                MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mimeType);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final int widthAlignment = codecCapabilities.getVideoCapabilities().getWidthAlignment();
                    final int heightAlignment = codecCapabilities.getVideoCapabilities().getHeightAlignment();
                    // Example: encoders aligned (16, 16) and (2, 4) give max(2, min(16, 16)) = 16,
                    // then max(16, min(2, 4)) = 16.
                    alignment = Math.max(alignment, Math.min(widthAlignment, heightAlignment));
                }
            }
        }
        return alignment;
    }

    //Returns the first hardware codec that supports the encoding size and frame rate
    public static MediaCodecInfo findHardwareEncoder(String mimeType, int suggestWidth, int suggestHeight, int suggestFrameRate) {
        MediaCodecInfo[] codecInfos = getCodecInfos();

        MediaCodecInfo encoderInfo = null;
        for (MediaCodecInfo codecInfo : codecInfos) {
            // Entries can be null only if a copied array was edited, so they are skipped rather
            // than dereferenced.
            if (codecInfo == null) {
                continue;
            }
            if (codecInfo.isEncoder() && Arrays.asList(codecInfo.getSupportedTypes()).contains(mimeType)) {
                UlienLog.d(TAG, "findCompatibleHardwareEncoder: name:" + codecInfo.getName() + ", type:" + Arrays.toString(codecInfo.getSupportedTypes()) + ", hardware:" + isHardwareEncoder(codecInfo));
                if (!isHardwareEncoder(codecInfo)) {
                    continue;
                }

                // List order decides: the first hardware encoder that fits wins and the loop
                // stops.
                if (supportsSizeAndRate(codecInfo, mimeType, suggestWidth, suggestHeight, suggestFrameRate)) {
                    encoderInfo = codecInfo;
                    break;
                }
            }
        }
        UlienLog.d(TAG, "findHardwareEncoder: result: "+(encoderInfo != null ? encoderInfo.getName() : "null"));
        return encoderInfo;
    }

    /**
     * Accepts the size in either orientation, so a 1080x1920 portrait request passes on an encoder
     * that lists only 1920x1080. Before Lollipop both flags stay true, so every candidate passes.
     */
    private static boolean supportsSizeAndRate(MediaCodecInfo codecInfo, String mimeType, int width, int height, int frameRate) {
        UlienLog.d(TAG, "checkCodecCapabilities: w= " + width + ", h=" + height + ", fR=" + frameRate);
        MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mimeType);

        boolean sizeMatch = true;
        boolean rateMatch = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();

            sizeMatch = videoCapabilities.isSizeSupported(width, height)
                    || videoCapabilities.isSizeSupported(height, width);
            // The int frame rate is boxed and tested against the encoder's supported frame-rate
            // range.
            rateMatch = videoCapabilities.getSupportedFrameRates().contains(frameRate);
        }

        // Both checks are already computed, so the result is true only when size and rate both
        // fit.
        return sizeMatch & rateMatch;
    }

    //Returns an encoder for the mime type, preferring the one with the widest supported size ranges
    public static MediaCodecInfo findEncoderByMimeType(String mimeType) {
        MediaCodecInfo[] codecInfos = getCodecInfos();

        for (int i = 0; i < codecInfos.length; i++) {
            MediaCodecInfo codecInfo = codecInfos[i];
            // Non-matching entries are nulled in the copy returned by getCodecInfos, which keeps
            // the shared cache intact.
            if (codecInfo != null
                    && (!codecInfo.isEncoder() || !Arrays.asList(codecInfo.getSupportedTypes()).contains(mimeType))) {
                codecInfos[i] = null;
            }
        }
        MediaCodecInfo encoderInfo = pickBestEncoder(codecInfos, mimeType);
        UlienLog.d(TAG, "findCompatibleEncoderByMimeType: result: "+(encoderInfo != null ? encoderInfo.getName() : "null"));
        return encoderInfo;
    }

    //Find a codec with the largest capacity
    private static MediaCodecInfo pickBestEncoder(MediaCodecInfo[] codecInfos, String mimeType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            for (MediaCodecInfo codecInfo : codecInfos) {
                if (codecInfo != null) {
                    return codecInfo;
                }
            }
            return null;
        }

        MediaCodecInfo bestEncoderInfo = null;
        MediaCodecInfo.VideoCapabilities bestVideoCapabilities = null;

        for (MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo == null) {
                continue;
            }
            //check video encoder
            MediaCodecInfo.VideoCapabilities videoCapabilities = codecInfo.getCapabilitiesForType(mimeType).getVideoCapabilities();
            if (bestEncoderInfo == null) {
                bestEncoderInfo = codecInfo;
                bestVideoCapabilities = videoCapabilities;
                continue;
            } else {
                // Example: a best of widths 176-1920 is replaced by a candidate with widths
                // 64-4096, provided the candidate's heights also enclose the best's.
                boolean capsSuperset = isCapabilitySuperset(bestVideoCapabilities, videoCapabilities);

                if (capsSuperset) {
                    bestEncoderInfo = codecInfo;
                    bestVideoCapabilities = videoCapabilities;
                }
            }

        }
        return bestEncoderInfo;
    }

    /**
     * True only when both the candidate's supported width range and its height range contain the
     * current best's; always false before Lollipop.
     */
    private static boolean isCapabilitySuperset(MediaCodecInfo.VideoCapabilities bestVideoCapabilities, MediaCodecInfo.VideoCapabilities videoCapabilities) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (videoCapabilities.getSupportedWidths().contains(bestVideoCapabilities.getSupportedWidths())
                && videoCapabilities.getSupportedHeights().contains(bestVideoCapabilities.getSupportedHeights()))) {
            return true;
        }
        return false;
    }

    /**
     * Logs the encoder's name, its width, height, frame-rate and bitrate ranges, and its
     * alignments; does nothing before Lollipop.
     */
    private static void dumpEncoderCapabilities(MediaCodecInfo encoderInfo, String mimeType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        MediaCodecInfo.CodecCapabilities codecCapabilities = encoderInfo.getCapabilitiesForType(mimeType);
        MediaCodecInfo.VideoCapabilities capabilities = codecCapabilities.getVideoCapabilities();

        UlienLog.d(TAG, "dumping video encoder: " + encoderInfo.getName());
        Range<Integer> widths = capabilities.getSupportedWidths();
        Range<Integer> heightRanges = capabilities.getSupportedHeights();
        Range<Integer> frameRates = capabilities.getSupportedFrameRates();
        Range<Integer> bitrates = capabilities.getBitrateRange();

        int widthAlignment = capabilities.getWidthAlignment();
        int heightAlignment = capabilities.getHeightAlignment();

        UlienLog.d(TAG, "width Range:" + widths.getLower() + " - " + widths.getUpper());
        UlienLog.d(TAG, "height Range:" + heightRanges.getLower() + " - " + heightRanges.getUpper());
        UlienLog.d(TAG, "frameRate Range:" + frameRates.getLower() + " - " + frameRates.getUpper());
        UlienLog.d(TAG, "bitrate Range:" + bitrates.getLower() + " - " + bitrates.getUpper());
        UlienLog.d(TAG, "width align:" + widthAlignment);
        UlienLog.d(TAG, "height align:" + heightAlignment);
    }

    //Aligns the size down to the encoder's alignment and clamps size and frame rate to its supported maxima
    public static int[] calculateCompatibleSize(MediaCodecInfo.CodecCapabilities capabilities, int width, int height, int frameRate) {
        // Returns {width, height, frameRate}; each over-limit dimension is rescaled from the
        // original input size so the aspect ratio is kept.
        UlienLog.d(TAG, "calculateCompatibleSize: input size: (" +   width +", " +height +
                "), frameRate:" + frameRate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();

            final int maxSupportedWidth = videoCapabilities.getSupportedWidths().getUpper();
            final int maxSupportedHeight = videoCapabilities.getSupportedHeights().getUpper();

            // Example: alignDown(1085, 16) = 1072, because 1085 % 16 = 13.
            int newWidth = alignDown(width, videoCapabilities.getWidthAlignment());
            int newHeight = alignDown(height, videoCapabilities.getHeightAlignment());


            // Example: 2000x1000 with a width maximum of 1920 gives a height of 1920 * 1000 / 2000
            // = 960, already 16-aligned, so the result is 1920x960.
            if (newWidth > maxSupportedWidth) {
                int tmpHeight = (int) (maxSupportedWidth * height * 1.0f / width);
                newHeight = alignDown(tmpHeight, videoCapabilities.getHeightAlignment());
                newWidth = maxSupportedWidth;
            }

            // Example: 1080x2400 with a height maximum of 1920 gives a width of 1080 * 1920 / 2400
            // = 864, so the result is 864x1920.
            if (newHeight > maxSupportedHeight) {
                int tmpWidth = (int) (width * maxSupportedHeight * 1.0f / height);
                newWidth = alignDown(tmpWidth, videoCapabilities.getWidthAlignment());
                newHeight = maxSupportedHeight;
            }

            // The frame rate is only capped at the encoder's maximum, never raised.
            int newFrameRate = Math.min(videoCapabilities.getSupportedFrameRates().getUpper(), frameRate);
            UlienLog.d(TAG, "calculateCompatibleSize: result size: (" +   newWidth +", " +newHeight +
                    "), frameRate:" + newFrameRate);
            return new int[]{newWidth, newHeight, newFrameRate};
        }
        UlienLog.d(TAG, "calculateCompatibleSize: nothing to do.");
        // Before Lollipop no capabilities can be read, so the input comes back unchanged.
        return new int[]{width, height, frameRate};
    }

    /**
     * Rounds x down to a multiple of alignment; alignment must be non-zero or the modulo throws.
     */
    private static int alignDown(int x, int alignment) {
        return x % alignment == 0 ? x : x - (x % alignment);
    }

    /**
     * Each row holds a sample-rate span [min, max), a channel count and the bitrate span that
     * estimateBitrate interpolates across. Rows are searched in order. Mono and stereo begin at
     * 11025 and 5 channels at 24000, and every span ends below 100000; anything outside these uses
     * the fallback formula.
     */
    private static final List<BitrateTier> TIERS = Arrays.asList(
            // MONO
            new BitrateTier(11025, 16000, 1, 8000, 15999),
            new BitrateTier(16000, 24000, 1, 16000, 31999),
            new BitrateTier(24000, 32000, 1, 32000, 55999),
            new BitrateTier(32000, 48000, 1, 56000, 160000),
            new BitrateTier(48000, 100000, 1, 160001, 288000),

            // STEREO
            new BitrateTier(11025, 16000, 2, 16000, 23999),
            new BitrateTier(16000, 24000, 2, 24000, 39999),
            new BitrateTier(24000, 32000, 2, 40000, 95999),
            new BitrateTier(32000, 48000, 2, 96000, 320001),
            new BitrateTier(48000, 100000, 2, 320001, 576000),

            // 5 channels
            new BitrateTier(24000, 32000, 5, 160000, 239999),
            new BitrateTier(32000, 48000, 5, 240000, 279999),
            new BitrateTier(48000, 100000, 5, 280000, 800000)

    );

    /**
     * Example: 44100 Hz stereo matches the 32000-48000 stereo row and gives (44100 - 32000) /
     * 16000 * (320001 - 96000) + 96000 = 265400.
     */
    public static int estimateBitrate(int sampleRateHz, int channelCount, int sampleSizeInBit) {
        for (int i = 0; i < TIERS.size(); i++) {
            final BitrateTier tier = TIERS.get(i);
            if (tier.getChannels() == channelCount && tier.coversSampleRate(sampleRateHz)) {
                return tier.interpolateBitrate(sampleRateHz);
            }
        }
        // Fallback example: 8000 Hz mono at 16 bits matches no row and gives 8000 * 1 * 16 * 0.1 =
        // 12800.
        return (int) (sampleRateHz * channelCount * sampleSizeInBit * 0.1f);
    }

    /**
     * Rejects only null or empty paths, plus any path whose File construction throws (which is
     * logged). Existence and writability are not checked.
     */
    public static boolean isValidFilePath(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        try {
            new File(path);
        } catch (Exception e) {
            UlienLog.e(TAG, e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * From Android Q the platform flag decides; on older versions the name-based test in
     * isSoftwareCodec is inverted.
     */
    public static boolean isHardwareEncoder(MediaCodecInfo encoderInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            UlienLog.d(TAG, "isHardwareAccelerated: Android Q API");
            return isHardwareAccelerated(encoderInfo);
        }
        return !isSoftwareCodec(encoderInfo);
    }

    private static boolean isHardwareAccelerated(MediaCodecInfo codecInfo) {
        return codecInfo.isHardwareAccelerated();
    }

    private static boolean isSoftwareCodec(MediaCodecInfo encoderInfo) {
        boolean isSoftware = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Lowercasing makes the prefix checks case-insensitive.
            String name = encoderInfo.getName().toLowerCase();

            if (name.startsWith("arc.")) { // "arc." codecs count as hardware
                isSoftware = false;
            } else if (name.startsWith("omx.google.")
                    || name.startsWith("omx.ffmpeg.")
                    || (name.startsWith("omx.sec.") && name.contains(".sw."))
                    || name.equals("omx.qcom.video.decoder.hevcswvdec")
                    || name.startsWith("c2.android.")
                    || name.startsWith("c2.google.")
                    || (!name.startsWith("omx.") && !name.startsWith("c2."))) {
                // Any name that starts with neither "omx." nor "c2." is also treated as software.
                isSoftware = true;
            }
        } else {
            isSoftware = isSoftwareOnly(encoderInfo);
        }
        return isSoftware;

    }

    private static boolean isSoftwareOnly(MediaCodecInfo codecInfo) {
        return codecInfo.isSoftwareOnly();
    }

    /**
     * One row of TIERS; its sample-rate span is half-open, so each rate belongs to at most one row
     * per channel count.
     */
    private static class BitrateTier {
        private int minSampleRate;
        private int maxSampleRate;
        private int channels;
        private int minBitrate;
        private int maxBitrate;

        public BitrateTier(int minSampleRate, int maxSampleRate,
                           int channels, int minBitrate, int maxBitrate) {
            this.minSampleRate = minSampleRate;
            this.maxSampleRate = maxSampleRate;
            this.channels = channels;
            this.minBitrate = minBitrate;
            this.maxBitrate = maxBitrate;
        }

        public boolean coversSampleRate(int sampleRate) {
            // Example: 48000 falls into the 48000-100000 row, not the 32000-48000 row.
            return minSampleRate <= sampleRate && sampleRate < maxSampleRate;
        }

        public int getChannels() {
            return channels;
        }

        /**
         * Linear interpolation: minSampleRate maps to minBitrate, and rates approach maxBitrate as
         * they near maxSampleRate. For example, 16000 Hz mono gives exactly 16000.
         */
        public int interpolateBitrate(int sampleRate) {
            return (int) (((sampleRate - minSampleRate) * 1f / (maxSampleRate - minSampleRate)
                    * (maxBitrate - minBitrate)) + minBitrate);
        }
    }

    /**
     * Substring match: the configured value for eventName may hold several messages. For example,
     * "format_changed_twice,other" matches "format_changed_twice". A missing map or key yields
     * false.
     */
    public static boolean isIgnoredCodecError(String eventName, String errorMsg) {
        Map<String, String> ignoreCodecErrors = SettingsManager.ignoreCodecErrors;
        boolean result = false;
        if (ignoreCodecErrors != null) {
            String errors = ignoreCodecErrors.get(eventName);
            if (errors != null && errors.contains(errorMsg)) {
                result = true;
            }
        }
        return result;
    }
}
