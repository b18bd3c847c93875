package com.bytedance.ttgame.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.ttgame.encoder.common.EncodeResult;
import com.bytedance.ttgame.encoder.common.Encoder;
import com.bytedance.ttgame.encoder.common.EncoderCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.stream.Collectors;

/** Shared pieces of the encoder tests: a callback recorder, PCM, main-looper waits, WAV reading. */
public final class EncoderTestSupport {
    /** Records callbacks in arrival order as "W130001 msg", "E130005 msg", "Ctrue". */
    public static class Recorder implements EncoderCallback<EncodeResult> {
        public final List<String> events = new ArrayList<>();
        public EncodeResult result;

        @Override public void onComplete(boolean success, EncodeResult r) { events.add("C" + success); result = r; }
        @Override public void onError(int code, String msg) { events.add("E" + code + " " + msg); }
        @Override public void onWarning(int code, String msg) { events.add("W" + code + " " + msg); }

        public long count(String prefix) {
            return events.stream().filter(e -> e.startsWith(prefix)).count();
        }

        /** The events without their messages: "W130001", "E130005", "Ctrue". */
        public List<String> codes() {
            return events.stream().map(e -> e.split(" ")[0]).collect(Collectors.toList());
        }

        /** Stops the encoder, letting queued frames through, and waits for its onComplete. */
        public void stopAndAwait(Encoder<?> encoder) throws InterruptedException {
            encoder.stop(false);
            idleUntil(() -> count("C") > 0);
        }
    }

    /** Idles the main looper, where callbacks land, until the condition holds (at most 10 s). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                Thread.sleep(100); // lets anything that would wrongly follow arrive too
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("timed out");
    }

    /** Waits (at most 10 s) for every thread named {@code prefix...} started since {@code before} to end. */
    public static void assertThreadsEnd(Set<Thread> before, String prefix) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith(prefix)) {
                thread.join(10_000);
                assertFalse(thread.getName() + " still running", thread.isAlive());
            }
        }
    }

    /**
     * Feeds frame 0, 1, 2... until {@code ready} holds (writers are made on the encoder thread, so
     * early frames may be dropped), then {@code more} frames.
     */
    public static void feedUntil(IntConsumer feedFrame, BooleanSupplier ready, int more) throws InterruptedException {
        int i = 0;
        for (; i < 500 && !ready.getAsBoolean(); i++) {
            feedFrame.accept(i);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int end = i + more; i < end; i++) {
            feedFrame.accept(i);
        }
    }

    /** 16-bit little-endian PCM whose n-th sample is {@code first + n}. */
    public static byte[] pcm(int first, int samples) {
        ByteBuffer b = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int n = 0; n < samples; n++) {
            b.putShort((short) (first + n));
        }
        return b.array();
    }

    /** Checks the 44-byte header against the track and the file length; returns the data. */
    public static byte[] readWav(String path, int rate, int channels, int bits, int format) throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        ByteBuffer h = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        String tags = new String(bytes, 0, 4) + new String(bytes, 8, 8) + new String(bytes, 36, 4);
        assertEquals("RIFFWAVEfmt data", tags);
        assertEquals(Arrays.asList(bytes.length - 8, format, channels, rate, rate * channels * bits / 8,
                        channels * bits / 8, bits, bytes.length - 44),
                Arrays.asList(h.getInt(4), (int) h.getShort(20), (int) h.getShort(22), h.getInt(24), h.getInt(28),
                        (int) h.getShort(32), (int) h.getShort(34), h.getInt(40)));
        return Arrays.copyOfRange(bytes, 44, bytes.length);
    }
}
