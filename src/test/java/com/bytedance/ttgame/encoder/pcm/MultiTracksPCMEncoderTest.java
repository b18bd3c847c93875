package com.bytedance.ttgame.encoder.pcm;

import static com.bytedance.ttgame.encoder.EncoderTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.bytedance.ttgame.encoder.common.EncodeResult;
import com.bytedance.ttgame.encoder.common.SampleFormat;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiTracksPCMEncoderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Recorder rec = new Recorder();

    @Test
    public void writesOneWavFilePerTrack() throws Exception {
        String base = tmp.getRoot() + "/out/game";
        MultiTracksPCMEncoder enc = new MultiTracksPCMEncoder(base + ".wav", rec);
        feedUntil(i -> {
            long pts = 1_000_000 + i * 10_000L;
            enc.onAudioData(0x1a, 0, 48000, 2, 2, 480, 0, ByteBuffer.wrap(pcm(i * 960, 960)), pts);
            enc.onAudioData(0x2b, 0, 44100, 1, 2, 441, 0, ByteBuffer.wrap(pcm(i * 441, 441)), pts);
        }, () -> rec.count("W130002") == 2, 3);
        rec.stopAndAwait(enc);

        String stereo = base + "_id_1a_48000_2_s16.wav";
        String mono = base + "_id_2b_44100_1_s16.wav";
        assertEquals(asList("W130001", "W130002", "W130002", "W130003", "W130003", "Ctrue"), rec.codes());
        assertTrue(rec.events.containsAll(asList("W130002 " + stereo, "W130002 " + mono,
                "W130003 " + stereo, "W130003 " + mono)));
        EncodeResult result = rec.result;
        assertEquals(Set.of(stereo, mono), new HashSet<>(result.filePaths));
        for (int k = 0; k < 2; k++) {
            boolean isStereo = result.filePaths.get(k).equals(stereo);
            EncodeResult.TrackMeta meta = result.metas.get(k);
            assertEquals(isStereo ? 48000 : 44100, meta.sampleRate);
            assertEquals(isStereo ? 2 : 1, meta.channel);
            assertEquals(SampleFormat.INT_16, meta.format);
            assertTrue(readWav(result.filePaths.get(k), meta.sampleRate, meta.channel, 16, 1).length > 0);
        }
    }

    @Test
    public void stopStraightAfterStartStillEnds() throws Exception {
        // The first buffer starts the encoder and has the track's writer made on the encoder
        // thread (so the buffer itself is dropped); a stop right after it finishes that WAV.
        String base = tmp.getRoot() + "/early";
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MultiTracksPCMEncoder enc = new MultiTracksPCMEncoder(base + ".wav", rec);
        enc.onAudioData(5, 0, 48000, 2, 2, 480, 0, ByteBuffer.wrap(pcm(0, 960)), 1_000_000);
        rec.stopAndAwait(enc);
        String wav = base + "_id_5_48000_2_s16.wav";
        assertEquals("Ctrue", rec.events.get(rec.events.size() - 1));
        assertTrue(rec.events.contains("W130003 " + wav));
        assertEquals(asList(wav), rec.result.filePaths);
        readWav(wav, 48000, 2, 16, 1); // a whole header, with no data unless the buffer got in
        assertThreadsEnd(before, "MultiTracksPCMEncoder");

        // Stopped at once, which drops the queued work: the writer may not have been made, and the
        // run ends all the same.
        Recorder now = new Recorder();
        MultiTracksPCMEncoder quick = new MultiTracksPCMEncoder(base + "2.wav", now);
        quick.onAudioData(5, 0, 48000, 2, 2, 480, 0, ByteBuffer.wrap(pcm(0, 960)), 1_000_000);
        quick.stop(true);
        idleUntil(() -> now.count("C") > 0);
        assertEquals("Ctrue", now.events.get(now.events.size() - 1));
        assertThreadsEnd(before, "MultiTracksPCMEncoder");
    }

    @Test
    public void ptsJumpIsFilledWithSilence() throws Exception {
        assertFileFollowsPts(40_000, 3); // 40 ms of audio missing
    }

    @Test
    public void backwardPtsDriftIsSkipped() throws Exception {
        assertFileFollowsPts(-30_000, 6); // the clock steps back 30 ms
    }

    /**
     * Feeds 10 ms mono frames with contiguous pts until the track is encoding, then {@code after}
     * more with pts moved by {@code stepUs}: the data must span first pts to the last frame's end.
     */
    private void assertFileFollowsPts(long stepUs, int after) throws Exception {
        String base = tmp.getRoot() + "/drift";
        MultiTracksPCMEncoder enc = new MultiTracksPCMEncoder(base + ".wav", rec);
        long[] shift = {0};
        long[] lastPts = {0};
        feedUntil(i -> {
            lastPts[0] = 1_000_000 + i * 10_000L + shift[0];
            enc.onAudioData(7, 0, 48000, 1, 2, 480, 0, ByteBuffer.wrap(pcm(i * 480, 480)), lastPts[0]);
        }, () -> {
            boolean encoding = rec.count("W130002") > 0;
            shift[0] = encoding ? stepUs : 0;
            return encoding;
        }, after);
        rec.stopAndAwait(enc);

        long firstPts = Long.parseLong(rec.events.get(0).substring("W130001 ".length()));
        byte[] data = readWav(base + "_id_7_48000_1_s16.wav", 48000, 1, 16, 1);
        assertEquals("bytes from first pts to the end of the last frame at 96 bytes/ms",
                (lastPts[0] + 10_000 - firstPts) * 96 / 1000, data.length);
    }
}
