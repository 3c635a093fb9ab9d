/*
 * Covers the helpers the editing tools rest on: MediaUtils's two duration formatters, its four
 * folder loaders on a path that does not exist, and FfmpegRunner's steps for reversing a clip.
 * FfmpegRunner keeps its results in the static fields sampleFrameRate and frameCount, which later
 * steps read, so tests set or reset these before relying on them. Input clips are produced by
 * ffmpeg command lines passed to Host.run.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.FfmpegRunner;

/**
 * Rules the tools rest on: time labels, the loaders on a missing folder (the My Creation tabs run
 * them on files), and the reverse tool's steps through the device's ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class CutterRulesTest {

    @Test
    public void formatDurationAndLoadersOnAMissingFolder() {
        // Traced: 65000 ms is 65 s, one minute five seconds, giving 01:05; 3725000 ms is 1 h 2 min
        // 5 s, and past an hour the hour field is unpadded, giving 1:02:05; 999 ms truncates to
        // 00:00 instead of rounding up. Both formatters must give identical labels.
        long[] ms = {0, 999, 65000, 599999, 3725000, 36000000};
        String[] labels = {"00:00", "00:00", "01:05", "09:59", "1:02:05", "10:00:00"};
        for (int i = 0; i < ms.length; i++) {
            assertEquals(labels[i], MediaUtils.formatDuration(ms[i]));
            assertEquals(labels[i], MediaUtils.formatDurationAlt(ms[i]));
        }
        File missing = new File("/nonexistent/VEditor/Videos");
        // The path lists are static and keep their entries between calls, so they are cleared
        // first; otherwise leftovers from an earlier run would hide a loader that added nothing.
        MediaUtils.videoPaths.clear();
        MediaUtils.imagePaths.clear();
        MediaUtils.audioPaths.clear();
        MediaUtils.gifPaths.clear();
        // The same missing folder goes to all four loaders; none may throw and every list must
        // stay empty.
        MediaUtils.loadVideoFiles(missing);
        MediaUtils.loadImageFiles(missing);
        MediaUtils.loadAudioFiles(missing);
        MediaUtils.loadGifFiles(missing);
        assertTrue(MediaUtils.videoPaths.isEmpty() && MediaUtils.imagePaths.isEmpty()
                && MediaUtils.audioPaths.isEmpty() && MediaUtils.gifPaths.isEmpty());
    }

    @Test
    public void reverseStepsFrameRateFrameCountAndOrder() throws Exception {
        Host.setUp();
        File ntsc = new File(Host.storage, "ntsc.avi"); // no language tag, a fractional rate
        Host.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=30000/1001:duration=1", ntsc.getPath());
        // A 30000/1001 rate must come out as exactly 29.97f, the two-decimal figure, not the
        // quotient computed in full.
        FfmpegRunner.detectFrameRate(ntsc.getPath());
        assertEquals(29.97f, FfmpegRunner.sampleFrameRate, 0f);
        File clip = Host.video("in/clip.mp4", 160, 120, 3);
        // The second clip is expected at 25 fps, which also shows the static field is overwritten
        // rather than kept from the previous call.
        FfmpegRunner.detectFrameRate(clip.getPath());
        assertEquals(25f, FfmpegRunner.sampleFrameRate, 0f);

        MediaUtils.rangeStart = 1; // the chosen range: from 1 s, 0.4 s long
        MediaUtils.rangeDuration = 0.4f;
        File frames = new File(Host.storage, "VEditor/temp/Reverse/temp");
        frames.mkdirs();
        new File(Host.storage, "VEditor/temp/Reverse/temp2").mkdirs();
        // 0.4 s at 25 fps is 10 frames, so image_1 to image_10 land in frames and frameCount reads
        // 10.
        FfmpegRunner.encodeAndCountFrames(clip.getPath(), frames + "/image_%d.jpg");
        assertEquals(10, FfmpegRunner.frameCount); // the frame count from ffmpeg's last status line
        assertEquals(10, frames.list().length);

        // Index 0 stays unused so array indices match the 1-based frame numbers.
        byte[][] before = new byte[11][];
        for (int i = 1; i <= 10; i++) before[i] = Files.readAllBytes(new File(frames, "image_" + i + ".jpg").toPath());
        // These paths are relative to Host.storage, unlike the absolute ones above; the rename
        // empties temp and reverses the numbering, so frame i becomes 11 - i, and with 10 frames
        // image_1 ends up as image_10.
        FfmpegRunner.renameSequence("/VEditor/temp/Reverse/temp/image_%d.jpg", "/VEditor/temp/Reverse/temp2/image_%d.jpg");
        assertEquals(0, frames.list().length);
        for (int i = 1; i <= 10; i++)
            assertArrayEquals(before[i], Files.readAllBytes(new File(Host.storage, "VEditor/temp/Reverse/temp2/image_" + (11 - i) + ".jpg").toPath()));
    }

    @Test
    public void frameRateOfAVideoWithACoverPicture() {
        Host.setUp();
        File clip = Host.video("in/clip.mp4", 160, 120, 1);
        File cover = Host.photo("in/cover.png", 64, 64);
        File covered = new File(Host.storage, "in/covered.mp4"); // the cover's stream line has no fps
        Host.run("ffmpeg", "-v", "error", "-i", clip.getPath(), "-i", cover.getPath(), "-map", "0", "-map", "1",
                "-c", "copy", "-disposition:v:1", "attached_pic", covered.getPath());
        // Reset first so a rate left by another test cannot satisfy the assertion.
        FfmpegRunner.sampleFrameRate = 0;
        FfmpegRunner.detectFrameRate(covered.getPath());
        // The cover stream must be passed over and the rate taken from the video stream, 25 fps.
        assertEquals(25f, FfmpegRunner.sampleFrameRate, 0f);
    }

    @Test
    public void renameSequenceWithNoFramesCountedEnds() throws Exception {
        Host.setUp();
        FfmpegRunner.frameCount = 0; // the measurement parsed no status line
        // Run on a daemon thread and joined for at most 5 s, so a call that never returned would
        // fail the test instead of hanging the run.
        Thread rename = new Thread(() -> FfmpegRunner.renameSequence("/VEditor/temp/Reverse/temp/image_%d.jpg",
                "/VEditor/temp/Reverse/temp2/image_%d.jpg"));
        rename.setDaemon(true);
        rename.start();
        rename.join(5000);
        assertFalse(rename.isAlive());
    }
}
