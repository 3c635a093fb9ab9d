/*
 * Exercises MainActivity's three tabs of saved outputs and the screens reached from them, under
 * Robolectric. This covers the list rows, the menu dialogs, the in-app audio and video players,
 * the editor's tool grid, and the crop, text watermark and merge jobs. Each test writes real media
 * into Host's storage with ffmpeg before building any activity, because the tabs list what is on
 * disk when they are created. The helpers idle the main looper after clicks so posted work runs
 * before the asserts. They read dialogs through Robolectric's latest-dialog shadows and take
 * started intents off the application shadow one at a time.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.activity.ShareActivity;
import creative.tech.videoeditor.activity.ToolsActivity;
import renveno.android.mobile.total.videoeditor.cutter.cropper.CropImageView;
import renveno.android.mobile.total.videoeditor.cutter.trimvideo.K4LVideoTrimmer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import host.CameraHost;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The saved-media tabs (videos, audios, images), the editor and its crop, watermark and merge screens. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * The Robolectric application; started intents, strings and content-resolver queries all go
     * through it.
     */
    Application app;

    @Before
    public void setUp() {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        // editorOpened decides where the editor's back icon leads, so it is cleared before each
        // test; otherwise one test's Edit would change another test's back path.
        MediaUtils.editorOpened = false;
    }

    // ---- helpers

    static List<File> outputs(String dir, String prefix) {
        // Keeps only the names that start with prefix, sorted by path so the order is stable. A
        // folder that doesn't exist makes listFiles return null, which becomes an empty list.
        File[] files = new File(Host.storage, "VEditor/" + dir).listFiles((d, n) -> n.startsWith(prefix));
        return files == null ? Arrays.asList() : Arrays.stream(files).sorted().collect(Collectors.toList());
    }

    /**
     * Advances the main looper's clock by ms and runs the delayed posts that fall due in that
     * window, such as the players' position updates.
     */
    static void idleFor(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    static AlertDialog alert() { return ShadowAlertDialog.getLatestAlertDialog(); }

    static void click(View v) {
        // performClick returns false when no listener is set, so a button with no action fails
        // here instead of at a later assert.
        assertTrue(v.performClick());
        Host.idle();
    }

    static void click(Dialog d, int id) { click(d.findViewById(id)); }

    static void tap(AdapterView<?> list, int pos) {
        // Passes a freshly built row view, so listeners that read the clicked view get a real one.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        Host.idle();
    }

    static String text(View parent, int id) { return ((TextView) parent.findViewById(id)).getText().toString(); }
    static String text(Dialog d, int id) { return text(d.getWindow().getDecorView(), id); }

    static int background(View v) { return shadowOf(v.getBackground()).getCreatedFromResId(); }
    /**
     * Pops the next started intent, so repeated calls read the starts in the order they happened.
     */
    String started() { return shadowOf(app).getNextStartedActivity().getComponent().getClassName(); }
    String toast() { return ShadowToast.getTextOfLatestToast(); }

    String str(int id) { return app.getString(id); }
    /**
     * Opens the dialog for the first Videos row and presses a button on it. In these tests b1
     * plays, b2 edits, b3 renames, b4 shares, b5 deletes and b6 cancels.
     */
    static void menu(int button) { tap(VideoListFragment.videoList, 0); click(dialog(), button); }

    static void back(Dialog d) {
        // Sends only ACTION_DOWN of BACK, and the dialog must already be closed by that.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(d.isShowing());
    }

    /**
     * setup() runs create through resume, so the tab fragments and their static list views exist
     * when this returns.
     */
    MainActivity main() { return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get(); }

    /** The shared file a chooser of that type was started for (its content URI opens the bytes). */
    long sharedLength(String type) throws Exception {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The share must be wrapped in a chooser whose EXTRA_INTENT holds the actual send intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        // Reads the shared stream back through the content resolver, so the URI must resolve to
        // real bytes. try-with-resources closes the stream even when an assert fails.
        try (InputStream in = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return org.apache.commons.io.IOUtils.toByteArray(in).length;
        }
    }

    // ---- Videos tab

    @Test
    public void videosTab_menuPlaysRenamesSharesEdits() throws Exception {
        File clip = Host.video("VEditor/Videos/clip.mp4");
        MainActivity main = main();
        ListView list = VideoListFragment.videoList;
        View row = list.getAdapter().getView(0, null, list);
        // A row shows the name without its extension, the duration as mm:ss, and the size in whole
        // KB by integer division, so a 5000-byte file shows as 4 KB.
        assertEquals("clip", text(row, R.id.txtAudioTitle));
        assertEquals("00:03", text(row, R.id.textDURATION));
        assertEquals(clip.length() / 1024 + " KB", text(row, R.id.txtSize));

        menu(R.id.b1); // Play: a video player app
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The system player gets the file's own path as data.
        assertEquals(clip.getPath(), view.getData().getPath());

        shadowOf(app).checkActivities(true); // no player app: the in-app player
        menu(R.id.b1);
        shadowOf(app).checkActivities(false);
        Dialog player = dialog();
        VideoView video = player.findViewById(R.id.vvVideo);
        // 300 ms of looper time lets the VideoView prepare and start playing.
        idleFor(300);
        assertTrue(video.isPlaying());
        assertEquals("00:03", text(player, R.id.txtDuration));
        click(player, R.id.btnPlay);
        assertFalse(video.isPlaying());
        click(player, R.id.btnPlay);
        assertTrue(video.isPlaying());
        SeekBar seek = player.findViewById(R.id.seekBarVideo);
        seek.setProgress(2000);
        // setProgress alone does not seek, so the stop-tracking callback is invoked as if the user
        // had let go of the thumb at 2000 ms.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idleFor(200);
        assertEquals("00:02", text(player, R.id.txtTime));
        back(player);
        // Closing the dialog must also stop the video.
        assertFalse(video.isPlaying());

        menu(R.id.b4); // Share
        // The whole file is shared, checked by its byte count.
        assertEquals(clip.length(), sharedLength("video/*"));

        menu(R.id.b3); // Rename
        EditText name = (EditText) shadowOf(alert()).getView();
        assertEquals("clip", name.getText().toString());
        name.setText("holiday");
        click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        // Rename keeps the folder and the .mp4 extension and removes the old file.
        File renamed = new File(clip.getParentFile(), "holiday.mp4");
        assertTrue(renamed.isFile());
        assertFalse(clip.exists());
        assertEquals(str(R.string.rename_suc), toast());
        // The list is refreshed so row 0 shows the new title.
        assertEquals("holiday", text(list.getAdapter().getView(0, null, list), R.id.txtAudioTitle));

        menu(R.id.b6); // Cancel
        assertFalse(dialog().isShowing());

        menu(R.id.b2); // Edit
        // The intent is peeked before started() pops it, so both its extra and its target can be
        // checked.
        assertEquals(renamed.getPath(), shadowOf(app).peekNextStartedActivity().getStringExtra("videofilename"));
        assertEquals(EditorActivity.class.getName(), started());
        assertTrue(MediaUtils.editorOpened);
        // Edit also sets editorOpened and finishes MainActivity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void videosTab_emptyNameRenamesNothing() {
        File clip = Host.video("VEditor/Videos/clip.mp4");
        main();
        menu(R.id.b3);
        ((EditText) shadowOf(alert()).getView()).setText("");
        click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(clip.isFile());
        // Listing the folder shows that nothing was renamed or created, for example a file named
        // only .mp4.
        assertEquals(Arrays.asList("clip.mp4"), Arrays.asList(clip.getParentFile().list()));
    }

    @Test
    public void videosTab_renameToAnotherVideosNameKeepsThatVideo() {
        File a = Host.video("VEditor/Videos/a.mp4"), b = Host.video("VEditor/Videos/b.mp4", 640, 360, 2);
        long length = b.length();
        main();
        // Row order is not assumed; MediaUtils.videoPaths gives the row that holds a.
        tap(VideoListFragment.videoList, MediaUtils.videoPaths.indexOf(a.getPath()));
        click(dialog(), R.id.b3);
        ((EditText) shadowOf(alert()).getView()).setText("b");
        click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(a.isFile());
        assertEquals(length, b.length());
        // Both files survive, b keeps its length, and the success toast is not shown.
        assertNotEquals(str(R.string.rename_suc), toast());
    }

    @Test
    public void videosTab_deleteAsksFirst() {
        File a = Host.video("VEditor/Videos/a.mp4"), b = Host.video("VEditor/Videos/b.mp4");
        main();
        ListView list = VideoListFragment.videoList;
        menu(R.id.b5); // Delete from the menu, then Cancel
        assertEquals(str(R.string.picker_confirm_to_delete), shadowOf(alert()).getMessage().toString());
        click(alert().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(a.isFile() && b.isFile());

        // Captured before the delete, because menu always acts on row 0, whichever file sorts
        // first.
        File first = new File(MediaUtils.videoPaths.get(0));
        menu(R.id.b5); // and Yes
        click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(first.exists());
        // The list drops the deleted row at once.
        assertEquals(1, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list); // the row's own delete button
        click(row.findViewById(R.id.imgIcondelete));
        click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(a.exists() || b.exists());
        // Both delete routes go through the same confirmation, and the list ends empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void videosTab_welcomeCardOpensTheGallery() {
        MainActivity main = main();
        View card = ((View) VideoListFragment.videoList.getParent()).findViewById(R.id.cv_wc_screen);
        // With no videos written, the welcome card is visible.
        assertEquals(View.VISIBLE, card.getVisibility());
        click(card);
        Intent gallery = shadowOf(app).peekNextStartedActivity();
        assertEquals(GallaryActivity.class.getName(), started());
        // The gallery intent carries no toolPos extra.
        assertFalse(gallery.hasExtra("toolPos")); // the tool then defaults to Extract MP3
        assertTrue(main.isFinishing());
    }

    @Test
    public void videosTab_reopenedPlayerPausesAtTheFirstTapAndAClosedOneStopsUpdating() {
        Host.video("VEditor/Videos/clip.mp4");
        main();
        shadowOf(app).checkActivities(true); // no player app: the in-app player
        menu(R.id.b1);
        Dialog first = dialog();
        idleFor(300);
        click(first, R.id.btnPlay); // pause
        back(first);
        TextView time = first.findViewById(R.id.txtTime);
        // The text is overwritten after the dialog closes; a position timer still running would
        // write a time back over it within the 300 ms.
        time.setText("closed");
        idleFor(300);
        assertEquals("closed", time.getText().toString()); // nothing updates the closed player any more

        menu(R.id.b1);
        Dialog second = dialog();
        VideoView video = second.findViewById(R.id.vvVideo);
        idleFor(300);
        // A second dialog starts playing on its own.
        assertTrue(video.isPlaying());
        click(second, R.id.btnPlay);
        assertFalse(video.isPlaying());
        // Its first tap pauses, and the button shows the play drawable.
        assertEquals(R.drawable.playbtn, background(second.findViewById(R.id.btnPlay)));
    }

    @Test
    public void videosTab_flvOrUnreadableRowShowsItsOwnTitleAndDeletesItself() throws Exception {
        File mp4 = Host.video("VEditor/Videos/a.mp4"), flv = Host.video("VEditor/Videos/b.flv");
        File bad = new File(mp4.getParentFile(), "c.mp4");
        // 4096 zero bytes with an .mp4 name.
        Files.write(bad.toPath(), new byte[4096]); // the retriever cannot read it
        main();
        ListView list = VideoListFragment.videoList;
        View row = list.getAdapter().getView(MediaUtils.videoPaths.indexOf(mp4.getPath()), null, list);
        assertEquals("a", text(row, R.id.txtAudioTitle));
        row = list.getAdapter().getView(MediaUtils.videoPaths.indexOf(bad.getPath()), row, list); // the list recycles the row
        assertEquals("c", text(row, R.id.txtAudioTitle));
        // An unreadable file still gets a row: its own title, with lbl_unknown for the duration.
        assertEquals(str(R.string.lbl_unknown), text(row, R.id.textDURATION));
        row = list.getAdapter().getView(MediaUtils.videoPaths.indexOf(flv.getPath()), row, list);
        assertEquals("b", text(row, R.id.txtAudioTitle));
        click(row.findViewById(R.id.imgIcondelete));
        click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(flv.exists());
        // The flv row's own delete button removes only that file, and the mp4 is kept.
        assertTrue(mp4.exists());
    }

    @Test
    public void tabs_distributeEvenlyGivesEachTabAThird() {
        MainActivity main = main();
        SlidingTabLayout tabs = new SlidingTabLayout(main);
        tabs.setDistributeEvenly(true);
        tabs.setViewPager((ViewPager) main.findViewById(R.id.pager));
        // Measured at exactly 900 px wide with no limit on height, then laid out at that size.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tabs.layout(0, 0, 900, tabs.getMeasuredHeight());
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        // Three tabs spread evenly get 900 / 3 = 300 px each.
        for (int i = 0; i < 3; i++) assertEquals(300, strip.getChildAt(i).getWidth());
    }

    // ---- Audios tab

    @Test
    public void audiosTab_playerPlaysSeeksTogglesTimeDeletes() throws Exception {
        File song = Host.audio("VEditor/Audios/song.mp3", 5);
        MainActivity main = main();
        ListView list = main.findViewById(R.id.audio_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("song", text(row, R.id.txtAudioTitle));
        click(row.findViewById(R.id.imgIconshare));
        // The row's share button sends the whole file as audio/mp3.
        assertEquals(song.length(), sharedLength("audio/mp3"));

        tap(list, 0);
        Dialog player = dialog();
        assertEquals("song", text(player, R.id.txtAudioTitle));
        View play = player.findViewById(R.id.btnplay);
        // Tapping a row starts playback at once, which the pause drawable shows.
        assertEquals(R.drawable.pause, background(play));
        idleFor(1000);
        // After one second of looper time the clock reads 00:01.
        assertEquals("00:01", text(player, R.id.txttime));
        SeekBar seek = player.findViewById(R.id.seekBarAudio);
        seek.setProgress(3000); // the user drags to 3 s: the player seeks while playing
        // A synthetic ACTION_UP ends the drag so that the seek to 3 s is applied.
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(1000);
        // At least 3000 because playback goes on after the seek.
        assertTrue(seek.getProgress() >= 3000);

        click(player, R.id.txttime); // remaining time
        idleFor(1000);
        // Past 3 s of a 5 s song, the remaining time reads -00:0 followed by one digit.
        assertTrue(text(player, R.id.txttime), text(player, R.id.txttime).startsWith("-00:0"));
        click(play); // the play button still pauses after the time toggle
        assertEquals(R.drawable.playbtn, background(play));
        String paused = text(player, R.id.txttime);
        idleFor(2000);
        // While paused, the time text does not change across 2 s.
        assertEquals(paused, text(player, R.id.txttime));
        click(play);
        assertEquals(R.drawable.pause, background(play));
        back(player);

        tap(list, 0);
        click(dialog(), R.id.btndeleteaudio);
        assertFalse(song.exists());
        assertFalse(dialog().isShowing());
        // Deleting from the player closes the dialog, deletes the file and empties the list.
        assertEquals(0, ((ListView) main.findViewById(R.id.audio_list)).getAdapter().getCount());
    }

    static MediaPlayer player(MainActivity main) {
        // Reads the fragment's private mediaPlayer field by reflection; it returns null if no
        // AudioTabFragment is attached.
        for (Object f : main.getSupportFragmentManager().getFragments())
            if (f instanceof AudioTabFragment) return ReflectionHelpers.getField(f, "mediaPlayer");
        return null;
    }

    @Test
    public void audiosTab_eachDialogPausesAtTheFirstTapAndReleasesItsPlayerOnClose() {
        Host.audio("VEditor/Audios/song.mp3", 2);
        MainActivity main = main();
        ListView list = main.findViewById(R.id.audio_list);
        tap(list, 0);
        Dialog first = dialog();
        click(first, R.id.btnplay); // pause
        // Taken while the first dialog is still open, so that dialog's player can be checked after
        // it closes.
        MediaPlayer closed = player(main);
        back(first);
        Host.idle();
        // END is the shadow's state after the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(closed).getState());

        tap(list, 0);
        View play = dialog().findViewById(R.id.btnplay);
        click(play);
        // The second dialog's first tap also pauses.
        assertFalse(player(main).isPlaying());
        assertEquals(R.drawable.playbtn, background(play));
        back(dialog());
    }

    @Test
    public void audiosTab_unplayableFileShowsLoadFailed() throws Exception {
        File bad = new File(Host.storage, "VEditor/Audios/bad.mp3");
        bad.getParentFile().mkdirs();
        Files.write(bad.toPath(), new byte[4096]);
        MainActivity main = main();
        tap((ListView) main.findViewById(R.id.audio_list), 0);
        // A file that cannot be played gives a load-failed toast, and no player dialog stays open.
        assertEquals(str(R.string.error_audio_load_failed), toast());
        assertFalse(dialog().isShowing());
    }

    // ---- Images tab

    @Test
    public void imagesTab_viewerSharesAndDeletes() throws Exception {
        File pic = Host.photo("VEditor/Images/pic.jpg", 320, 240);
        Host.mediaUri(pic); // the MediaStore has its row
        MainActivity main = main();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        Host.idle();
        GridView grid = main.findViewById(R.id.gridView2);
        assertEquals(1, grid.getAdapter().getCount());
        tap(grid, 0);
        Dialog viewer = dialog();
        assertEquals("pic", text(viewer, R.id.txtImageTitle));
        ImageView image = viewer.findViewById(R.id.imgView);
        assertEquals(View.VISIBLE, image.getVisibility());
        // An intrinsic width of 320 means the picture was shown at its full 320 px width.
        assertEquals(320, image.getDrawable().getIntrinsicWidth());

        click(viewer, R.id.imgShare);
        assertEquals(pic.length(), sharedLength("image/*"));

        click(viewer, R.id.btndeleteImage);
        assertFalse(pic.exists());
        assertFalse(viewer.isShowing());
        // Delete also removes the MediaStore row whose DATA column matches the path.
        assertEquals(0, app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[]{pic.getPath()}, null).getCount());
        assertEquals(0, ((GridView) main.findViewById(R.id.gridView2)).getAdapter().getCount());
    }

    // ---- Editor

    EditorActivity editor() {
        main();
        // Edit on row 0, which is the only video these tests write before calling this.
        menu(R.id.b2); // Edit
        return (EditorActivity) Host.next();
    }

    /**
     * Taps a tool by its position in gvDrawable. In these tests 0 is extract MP3, 2 crop, 6
     * format, 7 snapshot, 8 series, 10 split and 11 watermark.
     */
    static void tool(EditorActivity editor, int position) { tap((GridView) editor.findViewById(R.id.gvDrawable), position); }

    void assertBackInMain() {
        assertEquals(MainActivity.class.getName(), started());
        assertEquals(str(R.string.toast_done), toast());
    }

    /** The job ends on the share screen. */
    void assertShared(int isMP3) {
        // Jobs finish after the click, so this waits up to 60 s for any activity to be started.
        Host.waitUntil(60000, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The default is -1, so a missing extra fails instead of matching 0.
        assertEquals(isMP3, share.getIntExtra("isMP3", -1));
    }

    static void drag(View v, float x, float y, float dx, float dy) {
        // A DOWN, one MOVE and an UP at event times 0, 10 and 20; the MOVE carries the whole
        // offset.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        Host.idle();
    }

    /** A clip with a keyframe every second, as cameras record. */
    static File clip(String path, String source, int seconds) {
        File out = new File(Host.storage, path);
        out.getParentFile().mkdirs();
        // At 25 fps, -g 25 puts a key frame every 25 frames, which is once a second. The sine
        // input adds an audio stream, and -t cuts both inputs to the length.
        Host.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", source + ":rate=25:duration=" + seconds, "-f", "lavfi",
                "-i", "sine=duration=" + seconds, "-t", "" + seconds, "-pix_fmt", "yuv420p", "-g", "25", out.getPath());
        return out;
    }

    static long difference(Bitmap a, Bitmap b) {
        long d = 0;
        // Sums the green-channel differences over every fourth pixel in each direction. Only
        // relative sizes matter, and b must be at least as large as a or getPixel throws.
        for (int x = 0; x < a.getWidth(); x += 4)
            for (int y = 0; y < a.getHeight(); y += 4)
                d += Math.abs(Color.green(a.getPixel(x, y)) - Color.green(b.getPixel(x, y)));
        return d;
    }

    @Test
    public void editor_sharedVideoConvertsToAnotherFormat() {
        File clip = Host.video("Movies/shared.mp4");
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, Host.mediaUri(clip));
        assertEquals(EditorActivity.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, send).setup().get();
        assertEquals("00:03", text(editor.getWindow().getDecorView(), R.id.txtDuration));
        tool(editor, 6);
        Dialog formats = dialog();
        ((Spinner) formats.findViewById(R.id.spinnerFormat)).setSelection(2); // mkv
        Host.idle();
        click(formats, R.id.btnDone);
        // The format job finishes the editor, and the output is then read from disk.
        Host.waitUntil(editor::isFinishing);
        File out = outputs("Videos", "VidFormat_").get(0);
        Host.Probe p = Host.probe(out);
        assertTrue(out.getName().endsWith(".mkv") && p.video && p.audio);
        // Converting keeps the audio and the full 3 s.
        assertEquals(3000, p.durationMs, 100);
        assertBackInMain();
    }

    @Test
    public void editor_previewAndSnapshotAtThePlayPosition() {
        File clip = Host.video("VEditor/Videos/clip.mp4");
        EditorActivity editor = editor();
        View play = editor.findViewById(R.id.btnPlay);
        VideoView video = editor.findViewById(R.id.ivPreview);
        click(play);
        assertTrue(video.isPlaying());
        // The play button hides itself while the video plays.
        assertEquals(View.GONE, play.getVisibility());
        idleFor(200);
        SeekBar seek = editor.findViewById(R.id.seekBarVideo);
        // The seek bar's maximum is the duration in milliseconds.
        assertEquals(3000, seek.getMax());
        seek.setProgress(2000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idleFor(200);
        assertEquals("00:02", text(editor.getWindow().getDecorView(), R.id.txtTime));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)); // a tap pauses
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());

        tool(editor, 7);
        assertEquals(str(R.string.toast_capture_snapshot), toast());
        Bitmap shot = BitmapFactory.decodeFile(outputs("Images", "SnapShot_").get(0).getPath());
        MediaMetadataRetriever frames = new MediaMetadataRetriever();
        frames.setDataSource(clip.getPath());
        // getFrameAtTime takes microseconds, so 2000000 is 2 s. The snapshot must look more like
        // the 2 s frame than the first frame, which shows it came from the seek position.
        assertTrue(difference(shot, frames.getFrameAtTime(2000000)) < difference(shot, frames.getFrameAtTime(0)));
    }

    @Test
    public void editor_snapshotPastThirtySixMinutes() {
        File clip = new File(Host.storage, "VEditor/Videos/long.mp4"); // 40 minutes, tiny and one frame a second
        clip.getParentFile().mkdirs();
        // ultrafast at one frame a second keeps the 2400 s encode quick.
        Host.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=1:duration=2400",
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", clip.getPath());
        EditorActivity editor = editor();
        click(editor.findViewById(R.id.btnPlay));
        idleFor(200);
        SeekBar seek = editor.findViewById(R.id.seekBarVideo);
        seek.setProgress(2200000); // 36:40
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idleFor(200);
        tool(editor, 7);
        Bitmap shot = BitmapFactory.decodeFile(outputs("Images", "SnapShot_").get(0).getPath());
        MediaMetadataRetriever frames = new MediaMetadataRetriever();
        frames.setDataSource(clip.getPath());
        // 2200000000 µs is 2200 s, or 36:40. That is past the largest int, 2147483647 µs, about
        // 35:47, so the literal has to be a long.
        assertTrue(difference(shot, frames.getFrameAtTime(2200000000L)) < difference(shot, frames.getFrameAtTime(0)));
    }

    @Test
    public void editor_positionUpdatesStopWhenTheScreenIsGone() {
        File clip = Host.video("VEditor/Videos/clip.mp4");
        ActivityController<EditorActivity> screen = Robolectric.buildActivity(EditorActivity.class,
                new Intent(app, EditorActivity.class).putExtra("videofilename", clip.getPath())).setup();
        EditorActivity editor = screen.get();
        click(editor.findViewById(R.id.btnPlay));
        idleFor(200);
        tool(editor, 0); // Extract MP3: the editor finishes
        assertTrue(editor.isFinishing());
        // Takes the finished editor through pause, stop and destroy.
        screen.pause().stop().destroy();
        idleFor(500);
        // After 500 ms nothing is left scheduled on the main looper, so the position updates
        // stopped with the screen.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void editor_seriesEveryNSecondsRefusesEmptyOrTooLarge() {
        Host.video("VEditor/Videos/clip.mp4");
        EditorActivity editor = editor();
        tool(editor, 8);
        Dialog series = dialog();
        EditText seconds = series.findViewById(R.id.editText1);
        seconds.setText("");
        click(series, R.id.button1);
        // An empty field gives the enter-value toast.
        assertEquals(str(R.string.toast_enter_value), toast());
        seconds.setText("4"); // longer than the 3 s clip
        click(series, R.id.button1);
        assertEquals(str(R.string.toast_invalid), toast());
        // Neither refusal wrote any images.
        assertTrue(outputs("Images", "SnapSeries_").isEmpty());
        seconds.setText("1");
        click(series, R.id.button1);
        Host.waitUntil(editor::isFinishing);
        List<File> images = outputs("Images", "SnapSeries_");
        // A 1 s interval over 3 s gives 3 or 4 images, depending on whether a frame at the very
        // end is included.
        assertTrue(images.toString(), images.size() == 3 || images.size() == 4);
        // The series images keep the clip's 320 px width.
        assertEquals(320, Host.probe(images.get(0)).width);
        assertBackInMain();
    }

    @Test
    public void editor_splitsIntoNParts() {
        clip("VEditor/Videos/long.mp4", "testsrc=size=320x240", 9);
        EditorActivity editor = editor();
        tool(editor, 10);
        Dialog split = dialog();
        // The dialog shows the clip's total seconds, 9, after its label.
        assertEquals(str(R.string.dia_totle_time_insec) + "9", text(split, R.id.txtTimetotal));
        ((Spinner) split.findViewById(R.id.spinnersplit)).setSelection(2); // 4 parts of 2.25 s
        Host.idle();
        click(split, R.id.btnokk2);
        Host.waitUntil(editor::isFinishing);
        List<File> parts = outputs("Videos", "VidSeries_");
        assertEquals(4, parts.size());
        for (File part : parts) {
            Host.Probe p = Host.probe(part);
            assertTrue(p.video && p.audio);
            // Each part aims at 2.25 s, but cuts land on the one-a-second key frames, so 2500 with
            // a tolerance of 600 covers 1.9 s to 3.1 s.
            assertEquals(2500, p.durationMs, 600); // cut at the key frames, one a second
        }
        assertBackInMain();
    }

    @Test
    public void editor_otherToolsGetThePathAndBackGoesWhereItCameFrom() {
        File clip = Host.video("VEditor/Videos/clip.mp4");
        EditorActivity editor = editor();
        Class<?>[] screens = {Mp3Activity.class, Mp3Activity.class, CropActivity.class, FastMotionActivity.class,
                FastMotionActivity.class, Mp3Activity.class, null, null, null, Mp3Activity.class, null, TouchDragActivity.class};
        for (int pos = 0; pos < screens.length; pos++) {
            if (screens[pos] == null) continue;
            tool(editor, pos);
            Intent tool = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[pos].getName(), tool.getComponent().getClassName());
            assertEquals(clip.getPath(), tool.getStringExtra("videofilename"));
            // Every tool gets its own position in the intent except crop, which gets none and
            // reads as the -1 default.
            assertEquals(pos == 2 ? -1 : pos, tool.getIntExtra("position", -1));
        }
        click(editor.findViewById(R.id.imgicon)); // opened from the Videos tab: back to it
        assertBackInMain();
        // With editorOpened cleared, the same back icon goes to the gallery instead.
        MediaUtils.editorOpened = false;
        click(editor.findViewById(R.id.imgicon));
        assertEquals(GallaryActivity.class.getName(), started());
    }

    // ---- Crop

    @Test
    public void crop_rectangleScaledToTheVideo() {
        Host.video("VEditor/Videos/wide.mp4", 640, 360, 2);
        tool(editor(), 2);
        CropActivity crop = (CropActivity) Host.next();
        View box = crop.findViewById(R.id.CropImage);
        // Waits until the crop box is laid out at the reference width that K4LVideoTrimmer
        // reports.
        Host.waitUntil(() -> K4LVideoTrimmer.referenceWidth > 0 && box.getWidth() == K4LVideoTrimmer.referenceWidth);
        drag(box, CropImageView.right, CropImageView.bottom, -40, -30); // the corner in
        drag(box, (CropImageView.left + CropImageView.right) / 2, (CropImageView.top + CropImageView.bottom) / 2, 15, 10); // the box over
        // f maps view pixels to video pixels by the larger ratio. A 320x180 preview of the 640x360
        // video gives f = max(2, 2) = 2.
        float f = Math.max(640f / K4LVideoTrimmer.referenceWidth, 360f / K4LVideoTrimmer.referenceHeight);
        // Each edge is scaled and truncated on its own before subtracting, and the asserts allow 1
        // px either way.
        int w = (int) (CropImageView.right * f) - (int) (CropImageView.left * f);
        int h = (int) (CropImageView.bottom * f) - (int) (CropImageView.top * f);
        click(crop.findViewById(R.id.btnDone));
        assertShared(0);
        Host.Probe p = Host.probe(outputs("Videos", "VidCrop_").get(0));
        assertEquals(w, p.width, 1);
        assertEquals(h, p.height, 1);
        // Cropping keeps the full 2 s.
        assertEquals(2000, p.durationMs, 100);
    }

    @Test
    public void crop_videoGoneSinceTheEditorGoesBackToIt() {
        File clip = Host.video("VEditor/Videos/clip.mp4");
        EditorActivity editor = editor();
        assertTrue(clip.delete()); // removed in another app while the editor is open
        tool(editor, 2);
        CropActivity crop = (CropActivity) Host.next();
        // With its video gone, the crop screen finishes right away and shows the generic error
        // toast.
        assertTrue(crop.isFinishing());
        assertEquals(str(R.string.error_something_goes_wrong), toast());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), back.getComponent().getClassName());
        // It also reopens the editor with the same path.
        assertEquals(clip.getPath(), back.getStringExtra("videofilename"));
    }

    // ---- Text watermark

    @Test
    public void watermark_textWithFontColourAndPosition() {
        Host.video("VEditor/Videos/clip.mp4");
        tool(editor(), 11);
        TouchDragActivity drag = (TouchDragActivity) Host.next();
        // Waits until the trimmer's player exists before anything is tapped.
        Host.waitUntil(() -> K4LVideoTrimmer.player != null);
        Button add = drag.findViewById(R.id.btnadd);
        click(drag.findViewById(R.id.btnDone)); // nothing added yet
        assertEquals(str(R.string.toast_first_add_emoji), toast());

        click(add);
        Dialog text = dialog();
        ((EditText) text.findViewById(R.id.edtAddText)).setText("Hello");
        click(text, R.id.btnAddText);
        TextView label = text.findViewById(R.id.txtTextView);
        // btnAddText copies the typed text into the preview label.
        assertEquals("Hello", label.getText().toString());
        ((Spinner) text.findViewById(R.id.spinnerFont)).setSelection(1);
        Host.idle();
        // Choosing font 1 gives the label a typeface.
        assertNotNull(label.getTypeface());
        click(text, R.id.imgbtnSelect);
        AlertDialog picker = alert();
        click(((ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1)).getChildAt(3)); // green
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming the picker turns the label's text green.
        assertEquals(Color.GREEN, label.getCurrentTextColor());
        click(text, R.id.btnokDone);
        assertFalse(text.isShowing());

        ViewGroup surface = drag.findViewById(R.id.layout_surface_view);
        // The text overlay just added is the last child of the surface.
        View overlay = surface.getChildAt(surface.getChildCount() - 1);
        idleFor(100);
        drag(overlay, overlay.getWidth() / 2f, overlay.getHeight() / 2f, 40, -30);
        click(add); // now play/pause
        // Once text has been added, btnadd becomes play/pause, and a tap shows the pause label.
        assertEquals(str(R.string.btn_pause), add.getText().toString());

        click(drag.findViewById(R.id.btnDone));
        Host.waitUntil(drag::isFinishing);
        Host.Probe p = Host.probe(outputs("Videos", "VidWatermark_").get(0));
        assertEquals(320, p.width);
        assertEquals(3000, p.durationMs, 100);
        Host.Probe overlayImage = Host.probe(new File(Host.storage, "VEditor/temp/temp.png")); // stretched to the frame
        assertEquals(320 * 240, overlayImage.width * overlayImage.height);
        // The job returns to MainActivity instead of the share screen.
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void watermark_textDialogTakesKeyboardKeys() {
        Host.video("VEditor/Videos/clip.mp4");
        tool(editor(), 11);
        TouchDragActivity drag = (TouchDragActivity) Host.next();
        click(drag.findViewById(R.id.btnadd));
        Dialog text = dialog();
        EditText edit = text.findViewById(R.id.edtAddText);
        edit.requestFocus();
        // Each key is sent as DOWN then UP through the dialog, the way a hardware keyboard sends
        // it.
        for (int key : new int[]{KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_DEL}) {
            text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // h, i and then DEL leave h, so keys reach the focused EditText.
        assertEquals("h", edit.getText().toString());
        back(text);
    }

    // ---- Merge

    /** Tools grid, Video To GIF, the camera: a recorded clip (320x240, 3 s) opens the merge screen. */
    MergeVideoActivity merge() {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        // Tile 11 from the tools grid is the GIF tool, whose camera path leads to the merge
        // screen.
        tap((GridView) tools.findViewById(R.id.listMenus), 11);
        GallaryActivity gallery = (GallaryActivity) Host.next();
        click(gallery.findViewById(R.id.cap_video));
        CameraHost.record(gallery);
        return (MergeVideoActivity) Host.next();
    }

    /** Add: the gallery opens for the merge, the user picks the clip and waits. */
    void addClip(MergeVideoActivity merge, File clip) {
        click(merge.findViewById(R.id.btnaddvideo));
        GallaryActivity gallery = (GallaryActivity) Host.next();
        // Queries the MediaStore newest first to find the clip's row index, on the assumption that
        // this matches the gallery's order.
        Cursor rows = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        int pos = 0;
        while (rows.moveToNext() && !rows.getString(0).equals(clip.getPath())) pos++;
        tap((ListView) gallery.findViewById(R.id.PhoneVideoList), pos);
        // 1.5 s lets the gallery set its result and finish.
        idleFor(1500);
        assertTrue(gallery.isFinishing());
        // Robolectric does not deliver results between activities, so the gallery's result is
        // handed to merge by hand.
        shadowOf(merge).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idleFor(100);
    }

    static boolean red(Bitmap frame) {
        // Tests only the centre pixel: strong red with little green.
        int c = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        return Color.red(c) > 200 && Color.green(c) < 60;
    }

    @Test
    public void merge_clipsOfDifferentSizesInOrder() {
        File red = clip("Movies/red.mp4", "color=red:size=640x360", 2);
        MergeVideoActivity merge = merge();
        addClip(merge, red);
        View bar = ((ViewGroup) merge.findViewById(R.id.layoutRangeBar)).getChildAt(0);
        drag(bar, bar.getWidth(), bar.getHeight() / 2f, -bar.getWidth() / 2f, 0); // the red clip's first second
        // Half of the 2 s bar is 1 s.
        assertEquals(1f, MediaUtils.rangeDuration, 0.01);
        click(merge.findViewById(R.id.btnDone));
        assertShared(0);
        File out = outputs("Videos", "VidMerge_").get(0);
        Host.Probe p = Host.probe(out);
        assertTrue(p.video && p.audio);
        // The 3 s recording plus 1 s of red makes 4 s.
        assertEquals(4000, p.durationMs, 200);
        assertEquals("426x240", p.width + "x" + p.height); // the landscape size MergeVideoActivity works out for both clips
        MediaMetadataRetriever frames = new MediaMetadataRetriever();
        frames.setDataSource(out.getPath());
        assertFalse(red(frames.getFrameAtTime(1000000)));
        // At 1 s the recorded clip is still playing; 3.5 s falls inside the red second from 3 s to
        // 4 s.
        assertTrue(red(frames.getFrameAtTime(3500000)));
    }

    @Test
    public void merge_portraitClipsKeepTheirSize() {
        File first = clip("DCIM/MyVideo/VID_portrait.mp4", "color=blue:size=180x320", 2); // recorded upright
        File second = clip("Movies/tall.mp4", "color=red:size=360x640", 2);
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        tap((GridView) tools.findViewById(R.id.listMenus), 11);
        GallaryActivity gallery = (GallaryActivity) Host.next(); // as after a capture: the gallery opens the merge screen
        // Built directly with the path, as the gallery would pass it after a capture.
        MergeVideoActivity merge = Robolectric.buildActivity(MergeVideoActivity.class,
                new Intent(gallery, MergeVideoActivity.class).putExtra("videofilename", first.getPath())).setup().get();
        addClip(merge, second);
        click(merge.findViewById(R.id.btnDone));
        assertShared(0);
        Host.Probe p = Host.probe(outputs("Videos", "VidMerge_").get(0));
        // Two 2 s clips make 4 s.
        assertEquals(4000, p.durationMs, 200);
        assertEquals("180x320", p.width + "x" + p.height); // the smaller clip's size, upright
    }

    @Test
    public void merge_refusesFewerThanTwoOrMoreThanFiveClips() {
        MergeVideoActivity merge = merge();
        click(merge.findViewById(R.id.btnDone));
        // A single clip is refused with the at-least-two toast.
        assertEquals(str(R.string.toast_at_least_two_videoselect), toast());
        File recorded = new File(merge.getIntent().getStringExtra("videofilename"));
        for (int i = 0; i < 4; i++) addClip(merge, recorded);
        // The recording plus four adds fills all five slots, so the fifth path row is visible.
        assertEquals(View.VISIBLE, merge.findViewById(R.id.mvideopath5).getVisibility());
        click(merge.findViewById(R.id.btnaddvideo));
        assertEquals(str(R.string.toast_max_5_video_merge), toast());
        // At five clips Add only shows the limit toast and starts no gallery.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
