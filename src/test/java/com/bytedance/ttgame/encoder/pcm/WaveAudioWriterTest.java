/*
 * Checks that WaveAudioWriter turns durations into byte counts rounded down to whole sample
 * frames, both when padding silence and when skipping the start of later writes. Each test sets
 * rate, channels and bits before writing, and calls finish() before reading the file back.
 */
package com.bytedance.ttgame.encoder.pcm;

import static com.bytedance.ttgame.encoder.EncoderTestSupport.pcm;
import static com.bytedance.ttgame.encoder.EncoderTestSupport.readWav;
import static org.junit.Assert.*;

import com.bytedance.ttgame.encoder.common.SampleFormat;

import java.util.Arrays;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaveAudioWriterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writeEmptySamplesPadsWholeSamplesOfSilence() throws Exception {
        String path = tmp.getRoot() + "/pad.wav";
        WaveAudioWriter writer = new WaveAudioWriter(path);
        writer.setSampleRate(44100);
        writer.setChannels(2);
        writer.setBitsPerSample(16);
        writer.writeEmptySamples(1_062_500); // 176400 bytes + 11025 bytes, cut to whole samples
        writer.finish();

        byte[] data = readWav(path, 44100, 2, 16, 1);
        // 1.0625 s at 44100 × 2 × 2 = 176400 bytes/s is 187425 bytes; a sample frame is 4 bytes,
        // so 187424 zero bytes are written.
        assertArrayEquals(new byte[176400 + 11024], data);
    }

    @Test
    public void skipDurationUsDropsWholeSamplesFromFollowingWrites() throws Exception {
        String path = tmp.getRoot() + "/skip.wav";
        WaveAudioWriter writer = new WaveAudioWriter(path);
        writer.setSampleRate(44100);
        writer.setChannels(1);
        writer.setBitsPerSample(32);
        writer.setAudioFormat(SampleFormat.FLOAT);
        writer.skipDurationUs(62_500); // 11025 bytes at 176400 bytes/s: 2756.25 float samples
        byte[] first = new byte[11_000];
        byte[] second = pcm(0, 50);
        // All 11000 bytes of the first write fall inside the skip, so the rest of the skip comes
        // off the start of the second write.
        writer.writeSamples(first, first.length);
        writer.writeSamples(second, second.length);
        writer.finish();

        byte[] data = readWav(path, 44100, 1, 32, 3);
        int skipped = first.length + second.length - data.length;
        assertTrue("skipped " + skipped, Math.abs(skipped - 11025) < 4);
        // Mono 32-bit samples are 4 bytes, so 11025 rounds to 11024 or 11028, both within the
        // tolerance above.
        assertEquals("skipped " + skipped + " bytes, not whole 4-byte samples", 0, skipped % 4);
        assertArrayEquals(Arrays.copyOfRange(second, skipped - first.length, second.length), data);
    }
}
