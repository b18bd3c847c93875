package com.bravifen.dragonlite;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test input made at test time with Debian's ffmpeg: short MP4s, WAVs and images. */
public final class TestMedia {
    private TestMedia() {
    }

    /** An H.264 MP4 of a moving test pattern, with a sine AAC track when audio is set. */
    public static File mp4(File dir, String name, double seconds, int width, int height, boolean audio)
            throws IOException, InterruptedException {
        File out = new File(dir, name);
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i",
                "testsrc=size=" + width + "x" + height + ":rate=30:duration=" + seconds));
        if (audio) {
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=" + seconds,
                    "-c:a", "aac"));
        }
        args.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-shortest", out.getAbsolutePath()));
        return ffmpeg(out, args);
    }

    /** A 16-bit PCM WAV of a sine tone. */
    public static File wav(File dir, String name, double seconds, int sampleRate, int channels)
            throws IOException, InterruptedException {
        File out = new File(dir, name);
        return ffmpeg(out, Arrays.asList("-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=" + sampleRate + ":duration=" + seconds,
                "-ac", String.valueOf(channels), "-c:a", "pcm_s16le", out.getAbsolutePath()));
    }

    /** A still image (format from the file name: .png, .jpg). */
    public static File image(File dir, String name, int width, int height) throws IOException, InterruptedException {
        File out = new File(dir, name);
        return ffmpeg(out, Arrays.asList("-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height,
                "-frames:v", "1", out.getAbsolutePath()));
    }

    private static File ffmpeg(File out, List<String> args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(args);
        Process process = new ProcessBuilder(cmd).inheritIO().start();
        if (process.waitFor() != 0 || !out.isFile()) {
            throw new IOException("ffmpeg could not make " + out);
        }
        return out;
    }
}
