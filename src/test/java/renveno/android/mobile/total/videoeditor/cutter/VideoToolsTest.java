/*
 * Drives the video tool screens end to end under Robolectric. Each test opens the tools grid, taps
 * a tile, picks the first gallery row and lands on the tool's screen with the clip prepared. It
 * then sets a range, an option or a text value and taps Done. It checks either the toast that
 * refuses the input or the file the tool writes, probing that file's size, duration, container or
 * frame content through Host's ffmpeg and ffprobe runs. setUp calls Host.setUp and writes the clip
 * before every test, and the output is found through MyApplication.outputPath once the share
 * screen starts.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.VideoView;
import android.view.ViewGroup;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.activity.ShareActivity;
import creative.tech.videoeditor.activity.ToolsActivity;

import host.Host;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.RangeSeekBar;
import renveno.android.mobile.total.videomaker.slideshow.MyApplication;

/** Tools grid → gallery → rotate, fast/slow motion, resize, converter, snap and snap series. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

    @Before
    public void setUp() {
        Host.setUp();
        // The clip is written before any activity is built, so the gallery list in open() finds it
        // at row 0.
        Host.video("DCIM/clip.mp4");
    }

    /** Taps the tool's tile and the gallery's first row; returns the tool's screen. */
    private static Activity open(int tile) {
        // The tile index is passed as both position and id to the grid's click listener, and
        // Host.next() is then read as the screen that click started.
        GridView grid = Robolectric.buildActivity(ToolsActivity.class).setup().get().findViewById(R.id.listMenus);
        grid.performItemClick(null, tile, tile);
        ListView list = Host.next().findViewById(R.id.PhoneVideoList);
        // Row 0 is the clip written in setUp.
        list.performItemClick(null, 0, 0);
        Activity tool = Host.next();
        Host.idle(); // the video prepares
        return tool;
    }

    /** Picks the option, taps Done and waits for the share screen; returns the output's probe. */
    private static Host.Probe done(Activity tool, int option) {
        ((Spinner) tool.findViewById(R.id.spinnerfast)).setSelection(option);
        // Idling lets the spinner's selection callback run before Done is tapped, so the tap acts
        // on the chosen option.
        Host.idle();
        tool.findViewById(R.id.btnDone).performClick();
        Intent[] share = new Intent[1];
        // A one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals. Each poll takes the next started activity off Robolectric's
        // queue, so the wait ends on the first one and the assertion requires it to be the share
        // screen.
        Host.waitUntil(() -> (share[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        // MyApplication.outputPath is read only after the share screen has started, by which time
        // it names the written file.
        return Host.probe(new File(MyApplication.outputPath));
    }

    private static String name() {
        // Only the file name is returned, so tests can check the tool's prefix and extension
        // without the output folder.
        return new File(MyApplication.outputPath).getName();
    }

    /** How close a picture is to the clip's frame at that second (dB). */
    private static double psnr(File picture, int second) {
        // The picture is the first input. The clip is the second, sought to the given second by
        // the -ss placed before its -i. The psnr filter compares one frame pair, and -f null
        // discards the result, so only the logged figures matter.
        String out = Host.run("ffmpeg", "-i", picture.getPath(), "-ss", "" + second, "-i", Host.storage + "/DCIM/clip.mp4",
                "-lavfi", "[0][1]psnr", "-frames:v", "1", "-f", "null", "-");
        // The dotall pattern spans the multi-line log and keeps the number after "average:". If no
        // such figure is logged, the whole text remains and parseDouble throws, which fails the
        // test.
        return Double.parseDouble(out.replaceAll("(?s).*average:([0-9.]+).*", "$1"));
    }

    @Test
    public void rotateTurnsTheChosenRange() {
        Activity tool = open(2);
        ViewGroup bar = tool.findViewById(R.id.layoutRangeBar);
        RangeSeekBar<?> range = (RangeSeekBar<?>) bar.getChildAt(0);
        // The seek bar's private listener is called directly with 1 and 3, as a drag of both
        // thumbs would report; a range of 3 minus 1 gives the expected 2000 ms output.
        ReflectionHelpers.<RangeSeekBar.OnRangeSeekBarChangeListener<Float>>getField(range, "listener")
                .onRangeSeekBarValuesChanged(range, 1f, 3f);
        Host.Probe out = done(tool, 0); // 90
        assertTrue(name(), name().startsWith("VidRotate_"));
        // Width and height swap under a quarter turn, and only the chosen range is kept.
        assertEquals(240, out.width);
        assertEquals(320, out.height);
        assertEquals(2000, out.durationMs, 150);
    }

    @Test
    public void fastMotionShortens() {
        // At 2x the clip's 3 s become about 1.5 s, hence the wide tolerance.
        Host.Probe out = done(open(3), 1); // 2x
        assertTrue(name(), name().startsWith("VidFast_"));
        assertEquals(1500, out.durationMs, 200); // 12 fps frames: 1.667 s
    }

    @Test
    public void slowMotionSlowsTheChosenRangeByTheLabel() throws Exception {
        // The clip is rewritten with explicit dimensions before open(), and its File is kept so a
        // reference frame can be extracted later.
        File clip = Host.video("DCIM/clip.mp4", 320, 240, 5);
        Activity tool = open(4);
        RangeSeekBar<?> range = (RangeSeekBar<?>) ((ViewGroup) tool.findViewById(R.id.layoutRangeBar)).getChildAt(0);
        ReflectionHelpers.<RangeSeekBar.OnRangeSeekBarChangeListener<Float>>getField(range, "listener")
                .onRangeSeekBarValuesChanged(range, 1f, 3f);
        // Item 1 of this tool's spinner is the 1/3x label, so selecting option 1 below should
        // triple the range.
        assertEquals("1/3x", ((Spinner) tool.findViewById(R.id.spinnerfast)).getAdapter().getItem(1));
        Host.Probe out = done(tool, 1);
        assertTrue(name(), name().startsWith("VidSlow_"));
        // The 1 s to 3 s range lasts 2 s; slowed to a third of its speed it takes 6 s, so 6000 ms
        // is expected.
        assertEquals(6000, out.durationMs, 200);
        // The output's final frame, taken 0.1 s before its end, should match the source near 2.9
        // s, the end of the chosen range. A diff below 3 is taken as a match.
        byte[] last = GalleryToolsTest.frame(new File(MyApplication.outputPath), "-sseof", "-0.1");
        assertTrue(GalleryToolsTest.diff(last, GalleryToolsTest.frame(clip, "-ss", "2.9")) < 3);
    }

    @Test
    public void resizeScales() {
        Host.Probe out = done(open(12), 1); // 480x320
        assertTrue(name(), name().startsWith("VidResize_"));
        assertEquals(480, out.width);
        assertEquals(320, out.height);
    }

    @Test
    public void converterRefusesTheSameFormatThenConverts() {
        Activity tool = open(6);
        ((Spinner) tool.findViewById(R.id.spinnerfast)).setSelection(1); // mp4, as the source
        Host.idle();
        tool.findViewById(R.id.btnDone).performClick();
        Host.idle();
        assertEquals(tool.getString(R.string.error_dia_format), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no converting progress: nothing started
        // done() reselects the spinner, so the same tool screen is reused for the accepted
        // conversion.
        Host.Probe out = done(tool, 2); // mkv
        assertTrue(name(), name().matches("VidFormat_.*\\.mkv"));
        assertTrue(out.video);
        // ffprobe's format_name confirms a Matroska container, not just the file extension.
        assertTrue(Host.run("ffprobe", "-v", "error", "-show_entries", "format=format_name", MyApplication.outputPath).contains("matroska"));
    }

    @Test
    public void snapSavesTheFrameAtThePlayPosition() {
        Activity tool = open(7);
        SeekBar seek = tool.findViewById(R.id.seekBarVideo);
        tool.findViewById(R.id.btnPlay).performClick();
        Host.waitUntil(() -> seek.getMax() > 2000); // playing: the bar spans the video
        ((SeekBar.OnSeekBarChangeListener) tool).onStartTrackingTouch(seek);
        // setProgress between the tracking start and stop calls mimics a user drag, so the screen
        // handles the move to 2000 ms when tracking stops.
        seek.setProgress(2000);
        ((SeekBar.OnSeekBarChangeListener) tool).onStopTrackingTouch(seek);
        tool.findViewById(R.id.btnDone).performClick();
        // listFiles returns null if the folder is missing, and the length check would then fail
        // with an exception.
        File[] snaps = new File(Host.storage, "VEditor/Images").listFiles();
        assertEquals(1, snaps.length);
        assertTrue(snaps[0].getName(), snaps[0].getName().matches("SnapShot_.*\\.jpg"));
        assertEquals(320, Host.probe(snaps[0]).width);
        assertTrue(psnr(snaps[0], 2) > psnr(snaps[0], 0) + 3); // the frame at 2 s, not the first
    }

    @Test
    public void snapPlayAfterAPauseGoesOnFromThere() {
        Activity tool = open(7);
        VideoView video = tool.findViewById(R.id.ivPreview);
        tool.findViewById(R.id.btnPlay).performClick();
        Host.idle();
        // The seek happens while playing, so the pause below keeps the 2000 ms position that the
        // next Play must resume from.
        video.seekTo(2000);
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)); // pause
        assertFalse(video.isPlaying());
        tool.findViewById(R.id.btnPlay).performClick();
        Host.idle();
        assertTrue(video.isPlaying());
        // An exact 2000 shows that Play resumed at the paused position rather than restarting at
        // 0.
        assertEquals(2000, video.getCurrentPosition());
    }

    @Test
    public void snapScreensStopTheirTickerWhenClosed() {
        for (int tile : new int[]{7, 8}) { // Snap, Snap series
            Activity tool = open(tile);
            // Play starts the screen's ticker before the back tap, so a callback can be queued on
            // the handler when the screen is destroyed.
            tool.findViewById(R.id.btnPlay).performClick();
            tool.findViewById(R.id.imgicon).performClick(); // back: the screen finishes and the tools open
            assertEquals(ToolsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            ReflectionHelpers.callInstanceMethod(tool, "performDestroy"); // as Android then destroys it
            // hasCallbacks looks for the private progressUpdater on the private handler; false
            // means no update is left queued after destruction.
            Handler ticks = ReflectionHelpers.getField(tool, "handler");
            assertFalse(ticks.hasCallbacks(ReflectionHelpers.<Runnable>getField(tool, "progressUpdater")));
        }
    }

    @Test
    public void snapSeriesRefusesEmptyZeroAndTooLongThenExtracts() {
        Activity tool = open(8);
        EditText every = tool.findViewById(R.id.editText1);
        // An empty value, zero, and a step longer than the 3 s clip are tried in turn, and each
        // must only show a toast.
        every.setText("");
        tool.findViewById(R.id.btnDone).performClick();
        assertEquals(tool.getString(R.string.toast_enter_value), ShadowToast.getTextOfLatestToast());
        every.setText("0");
        tool.findViewById(R.id.btnDone).performClick();
        assertEquals(tool.getString(R.string.toast_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no extracting progress: nothing started
        every.setText("4"); // seconds, the clip has 3
        tool.findViewById(R.id.btnDone).performClick();
        assertEquals(tool.getString(R.string.toast_invalid), ShadowToast.getTextOfLatestToast());
        every.setText("2");
        tool.findViewById(R.id.btnDone).performClick();
        // The screen finishing is taken as the end of extraction before the folder is listed.
        Host.waitUntil(() -> tool.isFinishing());
        File[] frames = new File(Host.storage, "VEditor/Images").listFiles();
        assertEquals(2, frames.length); // at 0 s and 2 s
        // A 2 s step over the 3 s clip gives two frames, numbered 1 and 2 in their names.
        for (File f : frames) assertTrue(f.getName(), f.getName().matches("SnapSeries_[12]_.*\\.jpg"));
        assertEquals(tool.getString(R.string.toast_done), ShadowToast.getTextOfLatestToast());
    }
}
