/*
 * Runs real FFmpeg commands through FFmpegCmd and checks their results with parseMediaInfo. The
 * tests cover probing a file and a missing path, a command queue that must keep going after
 * failures, and two concats requested from inside another command's success callback. Each test
 * asserts right after execCmd returns, so all queued commands, and any they queue in turn, are
 * expected to have finished by then. The listener helper records each outcome as a string in a
 * shared list.
 */
package com.bytedance.game.gffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bravifen.dragonlite.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FFmpegCmdTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void videoInfoGivesSizeAndDuration() throws Exception {
        File mp4 = TestMedia.mp4(tmp.getRoot(), "in.mp4", 1.0, 160, 96, true);
        GVideoInfo info = FFmpegCmd.parseMediaInfo(mp4.getAbsolutePath(), 1);
        assertEquals(160, info.width);
        assertEquals(96, info.height);
        // The duration may be off by up to 60 ms from the 1 s the file was made with.
        assertEquals(1_000_000, info.durationUs, 60_000);
        assertTrue(info.timeBase.startsWith("1/"));
        assertNull(FFmpegCmd.parseMediaInfo(new File(tmp.getRoot(), "none.mp4").getAbsolutePath(), 1));
    }

    @Test
    public void queueRunsEachCommandAfterAFailedOneAndEachFailureHasItsLog() throws Exception {
        File mp4 = TestMedia.mp4(tmp.getRoot(), "in.mp4", 1.0, 160, 96, false);
        File out = new File(tmp.getRoot(), "cut.mp4");
        List<String> results = new ArrayList<>();
        // This input does not exist, so the first command fails, and the two commands after it
        // must still run.
        FFmpegCmd.execCmd(null, new CmdList("ffmpeg -y -i " + tmp.getRoot() + "/none.mp4 " + out),
                listener(results), 2, 2);
        // The command cuts 0.5 s starting at 0.2 s with stream copy, so the output is only checked
        // against a wide 0.3 to 0.8 s range below.
        FFmpegCmd.execCmd(null, new CmdList("ffmpeg -y -ss 0:00:00.200 -i " + mp4 + " -t 0:00:00.500 -c copy " + out),
                listener(results), 2, 2);
        FFmpegCmd.execCmd(null, new CmdList("ffmpeg -y -i " + tmp.getRoot() + "/other.mp4 " + out),
                listener(results), 2, 2);
        assertEquals(3, results.size());
        // The failure carries exit code 1 and a message that names the missing input.
        assertTrue(results.get(0), results.get(0).startsWith("failure 1 ") && results.get(0).contains("none.mp4"));
        assertEquals("success", results.get(1));
        // The third failure names its own missing input and not the first one's, so no log carries
        // over between commands.
        assertTrue(results.get(2), results.get(2).contains("other.mp4") && !results.get(2).contains("none.mp4"));
        // Once every command has finished, the static queue must be empty.
        assertTrue(FFmpegCmd.sFFmpegCMDQueue.isEmpty());
        // The output still holds the second command's cut after the third command fails on its
        // input.
        GVideoInfo info = FFmpegCmd.parseMediaInfo(out.getAbsolutePath(), 1);
        assertNotNull(info);
        assertTrue(info.durationUs > 300_000 && info.durationUs < 800_000);
    }

    @Test
    public void concatsQueuedWhileACommandRunsEachJoinTheirOwnInputs() throws Exception {
        File one = TestMedia.mp4(tmp.getRoot(), "one.mp4", 1.0, 160, 96, false);
        File half = TestMedia.mp4(tmp.getRoot(), "half.mp4", 0.5, 160, 96, false);
        File first = new File(tmp.getRoot(), "first.mp4");
        File second = new File(tmp.getRoot(), "second.mp4");
        Context context = RuntimeEnvironment.getApplication();
        List<String> results = new ArrayList<>();
        // both concats are asked for while the copy's command is still the running one
        FFmpegCmd.execCmd(null, new CmdList("ffmpeg -y -i " + one + " -c copy " + new File(tmp.getRoot(), "copy.mp4")),
                new FFmpegCmd.OnCmdExecListener() {
                    @Override public void onSuccess() {
                        // The first concat joins two 1 s files and the second joins two 0.5 s
                        // files, so their output durations of 2 s and 1 s show that each concat
                        // used its own inputs.
                        FFmpegCmd.concat(context, Arrays.asList(one.getPath(), one.getPath()), first.getPath(),
                                listener(results), 2, 2);
                        FFmpegCmd.concat(context, Arrays.asList(half.getPath(), half.getPath()), second.getPath(),
                                listener(results), 2, 2);
                    }

                    @Override public void onFailure(int errCode, String errMsg) {
                        results.add("copy failure " + errCode + " " + errMsg);
                    }

                    @Override public void onProgress(float progress) {
                    }
                }, 2, 2);
        // The copy's own listener records nothing on success, so the list holds only the two
        // concat results; a failed copy would add a "copy failure" entry instead.
        assertEquals(Arrays.asList("success", "success"), results);
        assertEquals(2_000_000, FFmpegCmd.parseMediaInfo(first.getAbsolutePath(), 1).durationUs, 150_000);
        assertEquals(1_000_000, FFmpegCmd.parseMediaInfo(second.getAbsolutePath(), 1).durationUs, 150_000);
    }

    /**
     * Progress updates are ignored; only the final success or the code and message of a failure
     * are recorded.
     */
    private static FFmpegCmd.OnCmdExecListener listener(List<String> results) {
        return new FFmpegCmd.OnCmdExecListener() {
            @Override public void onSuccess() {
                results.add("success");
            }

            @Override public void onFailure(int errCode, String errMsg) {
                results.add("failure " + errCode + " " + errMsg);
            }

            @Override public void onProgress(float progress) {
            }
        };
    }
}
