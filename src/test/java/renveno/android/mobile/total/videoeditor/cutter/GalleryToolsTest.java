/*
 * Drives the tools grid end to end under Robolectric: a tile opens the gallery, a row opens that
 * tool's screen, the range thumbs are dragged, and Done runs the job and opens the share screen.
 * The output file is then checked with ffmpeg and ffprobe. The helpers are called in the order
 * gallery, pick, range, done, output, and each one takes the activity the step before it started.
 * MyApplication.outputPath and MediaUtils.rangeDuration are static values the app leaves behind,
 * and the tests read them after done. setUp must run first because every helper relies on the
 * storage Host prepares and on the clip it writes.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.activity.ShareActivity;
import creative.tech.videoeditor.activity.ToolsActivity;

import host.CameraHost;
import host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.RangeSeekBar;
import renveno.android.mobile.total.videomaker.slideshow.MyApplication;

/** Tools grid → gallery → Mp3Activity / Mp3AddActivity jobs on real clips, and the camera path. */
@RunWith(RobolectricTestRunner.class)
public class GalleryToolsTest {
    /**
     * The source video, written fresh for each test under DCIM/Camera; the duration asserts treat
     * it as 3 s long.
     */
    File clip;

    @Before
    public void setUp() {
        Host.setUp();
        // Written after Host.setUp so the clip lands in the storage that this test's Host
        // prepared.
        clip = Host.video("DCIM/Camera/clip.mp4");
    }

    /** The user taps the tile on the tools grid; returns the gallery it opens. */
    static GallaryActivity gallery(int tile) {
        // setup() drives the tools screen through create and resume, so the grid has its adapter
        // before the click.
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        GridView grid = tools.findViewById(R.id.listMenus);
        // There is no row view, so the tile index is passed as both position and id.
        grid.performItemClick(null, tile, tile);
        // The click only queues a started intent, and Host.next hands back the activity for it. A
        // tile that starts anything other than the gallery fails on this cast.
        return (GallaryActivity) Host.next();
    }

    /** The user taps the gallery row of that name; returns the editor it opens. */
    static Activity pick(GallaryActivity gallery, String name) {
        ListView list = gallery.findViewById(R.id.PhoneVideoList);
        // Searches the rows top to bottom by title, so with duplicate names the first matching row
        // is the one tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title(list, i).equals(name)) {
                list.performItemClick(null, i, i);
                return Host.next();
            }
        // Reaching the end means no row has that title, and the failure names it instead of
        // surfacing later as a null.
        throw new AssertionError("no row " + name);
    }

    static String title(ListView list, int row) {
        // Builds a fresh row view with no convert view just to read txtTitle, so the result does
        // not depend on what the ListView has laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.txtTitle)).getText().toString();
    }

    /** The user drags the bar's thumbs to start..end (fractions of the bar). */
    static void range(View root, int barLayout, double start, double end) {
        // Idles first so the bar has been measured; before layout getWidth is 0 and the assert
        // below fails.
        Host.idle();
        RangeSeekBar<?> bar = (RangeSeekBar<?>) ((ViewGroup) root.findViewById(barLayout)).getChildAt(0);
        // r is a 12 dp inset at each end, and w is the track between the insets. With density 1
        // and a 324 px bar, r is 12 and w is 300, so a start of 0.5/3 lands at x = 12 + 50 = 62.
        float r = 12 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r;
        assertTrue(w > 0);
        // The left thumb is pressed at its rest position r and released at the start fraction; the
        // right one is pressed at r + w and released at the end fraction.
        touch(bar, r, r + (float) start * w);
        touch(bar, r + w, r + (float) end * w);
    }

    static void touch(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // A bare DOWN and then an UP at y = 10 with no MOVE between them; the UP's event time is
        // 50 ms after the DOWN.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 10, 0));
    }

    /** Done on the editor; waits for the share screen and returns it with the output. */
    static ShareActivity done(Activity editor, int isMP3) {
        editor.findViewById(R.id.btnDone).performClick();
        // The job can finish well after the click, so this polls for up to 60 s until a start is
        // queued. Peek leaves the intent in place for Host.next to take.
        Host.waitUntil(60000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ShareActivity share = (ShareActivity) Host.next();
        // isMP3 comes out as 1 for extracted audio, 2 for the GIF and 0 for videos in these tests;
        // an intent without the extra also reads as 0.
        assertEquals(isMP3, share.getIntent().getIntExtra("isMP3", 0));
        // The share screen must show exactly the path the job stored in MyApplication.outputPath.
        assertEquals(MyApplication.outputPath, ((TextView) share.findViewById(R.id.ic_path)).getText().toString());
        return share;
    }

    static File output(String dir, String prefix) {
        File out = new File(MyApplication.outputPath);
        // Outputs must sit directly in VEditor/<dir> under Host's storage, for example
        // VEditor/Audios for extracted audio.
        assertEquals(new File(Host.storage, "VEditor/" + dir), out.getParentFile());
        // The file name is used as the failure message, and an empty output fails here just as a
        // wrong prefix does.
        assertTrue(out.getName(), out.getName().startsWith(prefix) && out.length() > 0);
        return out;
    }

    /** A 16x12 grey picture of the frame at the seek options, for comparing frames cheaply. */
    static byte[] frame(File video, String... seek) throws Exception {
        File raw = File.createTempFile("frame", ".gray");
        // createTempFile has already made the file, which is why the command carries -y so ffmpeg
        // overwrites it.
        raw.deleteOnExit();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        // The seek options must go before -i so they apply to the input; -sseof -0.1, for example,
        // reads from 0.1 s before the end.
        cmd.addAll(Arrays.asList(seek));
        // One frame scaled to 16x12 in 8-bit grey gives 192 raw bytes, one per pixel, so every
        // call returns arrays of the same length.
        cmd.addAll(Arrays.asList("-i", video.getPath(), "-frames:v", "1", "-vf", "scale=16:12,format=gray", "-f", "rawvideo", raw.getPath()));
        Host.run(cmd.toArray(new String[0]));
        return Files.readAllBytes(raw.toPath());
    }

    static double diff(byte[] a, byte[] b) {
        double d = 0;
        // & 255 reads each signed byte as 0..255, so a pixel of 200 isn't taken as -56. The result
        // is the mean absolute difference per pixel, and b must be at least as long as a.
        for (int i = 0; i < a.length; i++) d += Math.abs((a[i] & 255) - (b[i] & 255));
        return d / a.length;
    }

    static long streamMs(File f, String type) {
        // ffprobe prints the chosen stream's duration in seconds as bare text, so 2.0 becomes 2000
        // ms after rounding.
        return Math.round(1000 * Double.parseDouble(Host.run("ffprobe", "-v", "error", "-select_streams", type,
                "-show_entries", "stream=duration", "-of", "csv=p=0", f.getPath()).trim()));
    }

    @Test
    public void extractMp3SavesTheAudioOfTheRange() {
        // Tile 0 leads to an audio-only .aac output, so isMP3 is 1 here.
        Activity mp3 = pick(gallery(0), "clip.mp4");
        range(mp3.getWindow().getDecorView(), R.id.layoutRangeBar, 0.5 / 3, 2 / 3.0);
        done(mp3, 1);
        Host.Probe p = Host.probe(output("Audios", "Audio_"));
        assertTrue(p.audio && !p.video && MyApplication.outputPath.endsWith(".aac"));
        // The thumbs sit at 0.5 s and 2 s of the 3 s clip, so the range is 1.5 s; the 0.05
        // tolerance absorbs the pixel rounding of the drag.
        assertEquals(1.5, MediaUtils.rangeDuration, 0.05);
        assertEquals(MediaUtils.rangeDuration * 1000, p.durationMs, 30); // the range, within one audio frame
    }

    @Test
    public void aSecondPickOpensTheToolAgain() {
        // Tile 11 produces the GIF in the test below. Its screen is closed with the back icon, and
        // a second pick from the same gallery must still start it.
        GallaryActivity gallery = gallery(11);
        Activity gif = pick(gallery, "clip.mp4");
        gif.findViewById(R.id.imgicon).performClick(); // back to the gallery
        assertTrue(gif.isFinishing());
        // The second pick still carries position 17 in its intent.
        assertEquals(17, pick(gallery, "clip.mp4").getIntent().getIntExtra("position", 0));
    }

    @Test
    public void trimKeepsTheChosenRange() {
        Activity trim = pick(gallery(1), "clip.mp4");
        range(trim.getWindow().getDecorView(), R.id.layoutRangeBar, 1 / 3.0, 2.5 / 3);
        done(trim, 0);
        Host.Probe p = Host.probe(output("Videos", "VidTrim_"));
        // The window runs from 1.45 s to 2.6 s, which is the 1.5 s range plus up to 1.1 s picked
        // up from the earlier start.
        assertTrue(p.durationMs >= 1450 && p.durationMs <= 2600); // stream copy starts at the key frame before 1 s
        assertTrue(p.audio && p.video);
    }

    @Test
    public void reverseStartsWithTheLastFrame() throws Exception {
        done(pick(gallery(5), "clip.mp4"), 0);
        File out = output("Videos", "VidReverse_");
        assertEquals(3000, Host.probe(out).durationMs, 200);
        // Every frame is compared as a 16x12 grey thumbnail.
        byte[] first = frame(out), last = frame(out, "-sseof", "-0.1"), sourceFirst = frame(clip);
        // The reversed clip's first frame must match the source's last, and its last must match
        // the source's first, each with a mean difference under 3. The first frames of the two
        // must also differ by more than 8, so the check cannot pass on a still clip.
        assertTrue(diff(first, frame(clip, "-sseof", "-0.1")) < 3 && diff(last, sourceFirst) < 3 && diff(first, sourceFirst) > 8);
    }

    @Test
    public void muteDropsTheAudio() {
        // Tile 9 is run straight from Done without touching the range, so the output keeps the
        // full 3 s.
        done(pick(gallery(9), "clip.mp4"), 0);
        Host.Probe p = Host.probe(output("Videos", "VidMute_"));
        assertTrue(p.video && !p.audio);
        assertEquals(3000, p.durationMs, 100);
    }

    @Test
    public void videoToGifMakesAGifAndRemovesTheTemp() {
        done(pick(gallery(11), "clip.mp4"), 2);
        File gif = output("Images", "GIF_");
        assertEquals("gif", Host.run("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of", "csv=p=0", gif.getPath()).trim());
        // The GIF is 320 px wide.
        assertEquals(320, Host.probe(gif).width);
        // The temp folder can still exist after the share screen starts, so this polls instead of
        // checking once.
        Host.waitUntil(() -> !new File(Host.storage, "VEditor/temp").exists());
    }

    @Test
    public void addMp3CarriesThePickedAudioRange() throws InterruptedException {
        // A 5 s song, so the fractions 1/5 and 3/5 fall at 1 s and 3 s, giving a 2 s audio range.
        File song = Host.audio("Music/song.mp3", 5);
        Mp3AddActivity add = (Mp3AddActivity) pick(gallery(10), "clip.mp4");
        add.findViewById(R.id.btnAddAudioPlayer).performClick();
        // The button must start a system audio pick on the MediaStore audio collection.
        Intent picker = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, picker.getData());
        // receiveResult hands back the song's MediaStore URI as if the user had chosen it in the
        // picker.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Host.mediaUri(song)));
        range(add.getWindow().getDecorView(), R.id.layoutRangeSeekbar, 1 / 5.0, 3 / 5.0);
        done(add, 0);
        File out = output("Videos", "VidAddMp3_");
        // The video keeps the clip's 3 s while the audio carries only the picked 2 s range.
        assertEquals(3000, streamMs(out, "v"), 100);
        assertEquals(2000, streamMs(out, "a"), 100);

        // again from the grid, another audio left whole: the earlier range no longer applies. The output
        // is named by the second, so a user's second run comes a second later, never on a name taken.
        Thread.sleep(1000);
        add = (Mp3AddActivity) pick(gallery(10), "clip.mp4");
        add.findViewById(R.id.btnAddAudioPlayer).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Host.mediaUri(Host.audio("Music/long.mp3", 8))));
        done(add, 0);
        // The 8 s audio is left uncut, yet the audio stream ends at the video's 3 s. It is neither
        // the earlier 2 s nor its own 8 s.
        assertEquals(3000, streamMs(new File(MyApplication.outputPath), "a"), 100);
    }

    @Test
    public void addMp3WithoutAudioIsRefused() {
        Activity add = pick(gallery(10), "clip.mp4");
        // Done is pressed before any audio has been picked.
        add.findViewById(R.id.btnDone).performClick();
        // Idles so the toast posted by Done is shown before it is read.
        Host.idle();
        assertEquals(add.getString(R.string.toast_first_select_audio), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void galleryListsNewestFirstAndDropsAMissingFile() {
        File old = Host.video("Movies/old.mp4", 160, 120, 1);
        // One minute older than clip, so a newest-first list puts clip.mp4 in row 0 and old.mp4 in
        // row 1.
        old.setLastModified(clip.lastModified() - 60000);
        GallaryActivity gallery = gallery(1);
        ListView list = gallery.findViewById(R.id.PhoneVideoList);
        assertEquals("clip.mp4", title(list, 0));
        assertEquals("old.mp4", title(list, 1));
        // The file is deleted after the list is built, so its row is still there when it is
        // tapped.
        old.delete();
        list.performItemClick(null, 1, 1);
        assertEquals(gallery.getString(R.string.error_file_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        Cursor rows = gallery.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // Tapping the dead row also removes it from the MediaStore, leaving only clip.
        assertEquals(1, rows.getCount());
    }

    @Test
    public void cameraClipGoesToTheTool() {
        GallaryActivity gallery = gallery(9);
        gallery.findViewById(R.id.cap_video).performClick();
        // cap_video starts the camera, and CameraHost.record answers that request with a
        // recording.
        CameraHost.record(gallery);
        Activity mute = Host.next();
        File recorded = new File(mute.getIntent().getStringExtra("videofilename"));
        // Camera recordings are saved under DCIM/MyVideo in Host's storage.
        assertEquals(new File(Host.storage, "DCIM/MyVideo"), recorded.getParentFile());
        done(mute, 0);
        assertFalse(Host.probe(output("Videos", "VidMute_")).audio);

        gallery = gallery(11); // from the camera, Video to GIF opens the merge screen
        gallery.findViewById(R.id.cap_video).performClick();
        CameraHost.record(gallery);
        // On this path the gallery itself starts the merge screen and passes it the recorded
        // file's path.
        Intent merge = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MergeVideoActivity.class.getName(), merge.getComponent().getClassName());
        assertTrue(new File(merge.getStringExtra("videofilename")).isFile());
    }
}
