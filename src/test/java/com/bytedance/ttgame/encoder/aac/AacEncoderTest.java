/*
 * Runs the sync and async AAC encoders under Robolectric against a pass-through codec, so the
 * muxed file's bytes can be compared with the PCM fed. Each test builds an encoder from a config
 * and a muxer, registers the shared Recorder as its callback, feeds 10 ms frames, then stops and
 * waits on the recorder before checking the event codes and the EncodeResult. The error tests swap
 * in a muxer whose creation or stop throws. They expect one error event followed by Cfalse once
 * the W-prefixed events are filtered out.
 */
package com.bytedance.ttgame.encoder.aac;

import static com.bytedance.ttgame.encoder.EncoderTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Parcel;

import com.bytedance.gamerecord.ulien.common.MediaMuxerWrapper;
import com.bytedance.ttgame.encoder.common.EncodeResult;
import com.bytedance.ttgame.encoder.common.SampleFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AacEncoderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds the events of the one encoder each test builds; the assertions read its codes, events
     * and final result.
     */
    private final Recorder rec = new Recorder();
    private String path;

    /**
     * Robolectric's MediaCodec takes sync or async mode at configure(); AsyncAacEncoder sets its
     * callback after configure() and before start(), which a device allows. Here the callback
     * switches the codec to async mode as on a device.
     */
    @Implements(MediaCodec.class)
    public static class ShadowMediaCodecCallbackAfterConfigure extends ShadowMediaCodec {
        @Implementation
        @Override
        protected void native_setCallback(MediaCodec.Callback callback) {
            super.native_setCallback(callback);
            // A null callback puts the shadow codec back into sync mode.
            ReflectionHelpers.setField(ShadowMediaCodec.class, this, "isAsync", callback != null);
        }
    }

    @Before
    public void setUp() {
        // A pass-through "AAC" codec taking 5 ms a buffer: the muxer gets the PCM fed, and
        // Robolectric's MediaMuxer writes the samples to the file as they are.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192,
                (in, out) -> {
                    LockSupport.parkNanos(5_000_000); // real time, which SystemClock.sleep is not here
                    // Copies each input buffer to the output unchanged, which is what lets the
                    // muxed file be compared byte for byte with the PCM fed.
                    out.put(in);
                }));
        // One output file per test; both the config and the muxer wrappers take this path, and
        // assertMuxesPcm expects it as the only result path.
        path = tmp.getRoot() + "/game.m4a";
    }

    @Test
    public void syncEncoderMuxesGameAudio() throws Exception {
        assertMuxesPcm(config -> new SyncAacEncoder(config, new MediaMuxerWrapper(path)));
    }

    @Test
    @Config(shadows = ShadowMediaCodecCallbackAfterConfigure.class)
    public void asyncEncoderMuxesGameAudio() throws Exception {
        assertMuxesPcm(config -> new AsyncAacEncoder(config, new MediaMuxerWrapper(path)));
    }

    @Test
    public void muxerThatCannotBeCreatedFailsOnce() throws Exception {
        BaseAacEncoder enc = new SyncAacEncoder(new AacEncoderConfig(AacEncoderConfig.MODE_DEFAULT, 128000, path),
                p -> {
                    throw new IOException("no room");
                });
        enc.setCallback(rec);
        // Five frames are fed, yet the filtered codes must hold E130001 exactly once.
        feed(enc, 5);
        idleUntil(() -> rec.count("E130001") > 0); // the prepare has failed before the stop comes
        rec.stopAndAwait(enc);
        assertEquals(rec.events.toString(), asList("E130001", "Cfalse"),
                rec.codes().stream().filter(c -> !c.startsWith("W")).collect(Collectors.toList()));
    }

    @Test
    public void muxerThatCannotFinishFails() throws Exception {
        BaseAacEncoder enc = new SyncAacEncoder(new AacEncoderConfig(AacEncoderConfig.MODE_DEFAULT, 128000, path),
                new MediaMuxerWrapper(path) {
                    @Override
                    public synchronized void stop() {
                        throw new IllegalStateException("cannot finish");
                    }
                });
        enc.setCallback(rec);
        feed(enc, 5);
        rec.stopAndAwait(enc);
        assertEquals(rec.events.toString(), asList("E130002", "Cfalse"),
                rec.codes().stream().filter(c -> !c.startsWith("W")).collect(Collectors.toList()));
        // The result carries the same code as the error event and lists no file, since the muxer
        // never finished it.
        assertEquals(130002, rec.result.errorCode);
        assertEquals(asList(), rec.result.filePaths);
    }

    @Test
    public void floatSampleFormatSurvivesParcel() {
        AacEncoderConfig config = new AacEncoderConfig(AacEncoderConfig.MODE_DEFAULT, 128000, path);
        config.setFormat(SampleFormat.FLOAT); // as BaseAacEncoder.onAudioData does for 4-byte samples
        // 32 differs from the 128000 given to the constructor, so the copy is shown to keep the
        // set value.
        config.setBitRate(32);
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // Rewinds so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        AacEncoderConfig copy = AacEncoderConfig.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(SampleFormat.FLOAT, copy.getFormat());
        assertEquals(32, copy.getBitRate());
    }

    private void assertMuxesPcm(Function<AacEncoderConfig, BaseAacEncoder> make) throws Exception {
        BaseAacEncoder enc = make.apply(new AacEncoderConfig(AacEncoderConfig.MODE_DEFAULT, 128000, path));
        enc.setCallback(rec);
        // Forty frames at 5 ms of codec time each keep the codec busy for about 200 ms, so W130002
        // can be seen while frames are still waiting.
        byte[] fed = feed(enc, 40);
        idleUntil(() -> rec.count("W130002") > 0); // encoding, with frames still queued
        rec.stopAndAwait(enc);

        // With a single track each stage event comes once, and the run ends with Ctrue.
        assertEquals(asList("W130001", "W130002", "W130003", "Ctrue"), rec.codes());
        EncodeResult result = rec.result;
        assertEquals(asList(path), result.filePaths);
        assertEquals(48000, result.metas.get(0).sampleRate);
        assertEquals(2, result.metas.get(0).channel);
        assertEquals(SampleFormat.INT_16, result.metas.get(0).format);
        // Forty frames at pts 0 to 390000 µs: the duration is the last pts minus the first, 39 ×
        // 10 ms, not the 400 ms of audio fed.
        assertEquals(390_000, result.metas.get(0).getDurationUs()); // from the first frame, at PTS 0
        // This holds only because the codec passes bytes through and the shadow muxer writes the
        // samples unchanged.
        assertArrayEquals(fed, Files.readAllBytes(Paths.get(path)));
    }

    /** Feeds 10 ms frames of 48 kHz stereo 16-bit PCM; returns the bytes fed. */
    private static byte[] feed(BaseAacEncoder enc, int frames) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            // 960 is 480 sample frames × 2 channels; it is both the count passed to pcm and the
            // step of its start offset.
            byte[] frame = pcm(i * 960, 960);
            all.writeBytes(frame);
            // pts steps 10_000 µs, matching 480 samples at 48 kHz.
            enc.onAudioData(1, 0, 48000, 2, 2, 480, 0, ByteBuffer.wrap(frame), i * 10_000L);
        }
        return all.toByteArray();
    }
}
