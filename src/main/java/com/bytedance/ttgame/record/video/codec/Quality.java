package com.bytedance.ttgame.record.video.codec;

import android.graphics.Point;

/**
 * Common video quality level
 */
public enum Quality {
    /**
     * base caps the longer side of the output; RAW returns before base is read.
     */
    High(1280, 0), //high quality
    Middle(960, 0), //middle quality
    Middle480(720, 0), //middle quality but low resolution for 480P
    Low(640, 0), //low quality
    RAW(-1, -1); //use origin size

    //default bit rate factor of high level video
    public static final double DEFAULT_BIT_RATE_FACTOR_HIGH_1 = 0.1679999977350235;

    public static final double DEFAULT_BIT_RATE_FACTOR_HIGH_2 = 0.10999999940395355;

    //default bit rate factor of middle level video
    public static final double DEFAULT_BIT_RATE_FACTOR_MIDDLE = 0.15000000596046448;

    //default bit rate factor of low level video
    public static final double DEFAULT_BIT_RATE_FACTOR_LOW = 0.25;

    //default height
    static final int DEFAULT_HEIGHT = 1280;

    //scale size of high level
    static final float SIZE_FACTOR_HIGH = 1f;

    //scale size of middle level
    static final float SIZE_FACTOR_MIDDLE = 0.75f;

    //scale size of middle level, optimize for 480P device
    static final float SIZE_FACTOR_MIDDLE_480 = 0.75f * 0.75f;

    //scale size of low level
    static final float SIZE_FACTOR_LOW = 0.5f;

    /**
     * One mutable Point per constant, reused and returned by every getIdealSize call, so each call
     * overwrites the last result.
     */
    private final Point size = new Point();

    final int base;

    //size alignment of video encoder
    private final int align;

    //custom bit rate, used only when greater than 0
    public int customBitRate ;

    Quality(int base, int customBitRate) {
        this.base = base;
        this.customBitRate = customBitRate;
        // align must be positive, because getIdealSize takes a remainder by it.
        this.align = CodecUtils.getSizeAlignment(IVideoEncoderCore.MIME_TYPE);
    }

    /**
     * Calculate ideal size
     * @param width source width
     * @param height source height
     * @return The new ideal size
     */
    public Point getIdealSize(int width, int height) {
        if (this == RAW) {
            size.set(width, height);
            return size;
        }

        int minSize = Math.min(width, height);
        int maxSize = Math.max(width, height);

        // A source whose longer side already fits within base is kept as is, without alignment.
        if (maxSize <= base) {
            size.set(width, height);
            return size;
        }

        //limit base size, get the other
        int other = (int) Math.round((double) (base * minSize * 1f / maxSize));

        // Rounds to the nearest multiple of align, with halves going up; with an align of 16, 730
        // becomes 736.
        int remainder = other % align;
        if (remainder != 0) {
            other -= remainder;
            if (remainder >= align * 0.5f) {
                other += align;
            }
        }

        // A portrait source keeps its orientation: width gets the scaled side and height gets
        // base.
        if (width == minSize) { //adjust width
            size.set(other, base);
        } else { //adjust height
            size.set(base, other);
        }

        return size;
    }

    /**
     * Calculate ideal bit rate
     * @param width source width
     * @param height source height
     * @param fps source fps
     * @return The new ideal bit rate
     */
    public int calculateBitRate(int width, int height, int fps) {
        // customBitRate is a public field on a shared enum constant, so setting it changes the bit
        // rate for every user of that level.
        if (customBitRate > 0) {
            return customBitRate;
        }

        double bitRateFactor = 0.2;
        switch (this) {
            case High:
                bitRateFactor = fps >= 45 ? DEFAULT_BIT_RATE_FACTOR_HIGH_1 : DEFAULT_BIT_RATE_FACTOR_HIGH_2;
                break;
            case Middle:
            case Middle480:
                bitRateFactor = DEFAULT_BIT_RATE_FACTOR_MIDDLE;
                break;
            case Low:
                bitRateFactor = DEFAULT_BIT_RATE_FACTOR_LOW;
                break;
            case RAW:
                bitRateFactor = 0.12;
                break;
            default:
                break;
        }

        // width * height * fps is multiplied as int before the factor is applied. Example:
        // 1280x720 at 30 fps on High uses the lower factor and gives 3041279.
        return (int) (width * height * fps * bitRateFactor);
    }

    @Override
    public String toString() {
        switch (this) {
            case High: return "High";
            case Middle: return "Middle";
            case Middle480: return "Middle480";
            case Low: return "Low";
            // RAW and any other unlisted level print as an empty string.
            default: return "";
        }
    }
}
