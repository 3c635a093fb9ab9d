/*
 * Exercises the slideshow flow by two routes. The first starts from the Tools grid: photos are
 * picked album by album, arranged, and rendered to a video with music. The second starts from
 * another app's share intent into the drag-and-drop grid and its photo picker. setUp writes images
 * of different sizes and types, one with an EXIF turn, then empties the static path lists the
 * screens share and reruns the application's onCreate, so state left by an earlier test does not
 * leak in. Checks read MediaUtils.thumbPaths for order, the VEditor/temp folders for fitted sizes,
 * and the output video for duration and streams.
 */
package renveno.android.mobile.total.videomaker.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.activity.ShareActivity;
import creative.tech.videoeditor.activity.ToolsActivity;

import host.Host;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import renveno.android.mobile.total.videoeditor.cutter.MainActivity;
import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;
import renveno.android.mobile.total.videomaker.slideshow.adapter.PhotoAdapter;
import renveno.android.mobile.total.videomaker.slideshow.fragment.PhotoPickerFragment;
import renveno.android.mobile.total.videomaker.slideshow.picker.PhotoPickerIntent;

/** The slideshow maker (Tools tile 13) and the share-in arrange grid, on photos of different sizes. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowTest {
    /**
     * These are the photos the tests compare against; the GIF is not kept because no test expects
     * it in any list.
     */
    File a, b, c, e;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        a = Host.photo("DCIM/Camera/a.jpg", 640, 480);
        b = Host.photo("DCIM/Camera/b.png", 300, 500);
        c = Host.photo("Pictures/Trip/c.jpg", 800, 600);
        ExifInterface exif = new ExifInterface(c.getPath()); // taken turned: shown rotated 90°
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        e = Host.photo("Pictures/Trip/e.jpg", 1280, 720);
        // The GIF lets the album and picker counts show that non-photo types are excluded.
        Host.photo("Pictures/Trip/d.gif", 100, 100);
        // a fresh app process on a device that has the photos: static lists empty, image index loaded
        MediaUtils.thumbPaths = new ArrayList<>();
        MediaUtils.folderPaths = new ArrayList<>();
        MediaUtils.editedPaths.clear();
        // Picker selections also live in a static list and must start empty.
        PhotoPickerActivity.selectedPaths = new ArrayList<>();
        MediaUtils.paused = DynamicGridView.slideshowRequested = false;
        RuntimeEnvironment.getApplication().onCreate();
    }

    static View cell(RecyclerView list, int position, int id) {
        // Idling first lets the RecyclerView bind and lay out; with no view holder at that
        // position the lookup returns null and the chain throws.
        Host.idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Taps a photo of the album grid once its thumbnail has loaded. */
    static void pick(RecyclerView photos, int position) {
        ImageView thumb = (ImageView) cell(photos, position, R.id.imageView1);
        // Host.waitUntil polls until the thumbnail's drawable is set, and only then is the cell's
        // clickable overlay tapped.
        Host.waitUntil(() -> thumb.getDrawable() != null);
        cell(photos, position, R.id.clickableView).performClick();
    }

    static String title(Activity activity, int item) {
        // Screens show counts such as "4" or "Done (3/100)" as toolbar menu titles, which this
        // reads.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(item).getTitle().toString();
    }

    static Activity started(Class<?> type) {
        // Rendering may take a while, so 60000 is passed as the wait limit before Host.next()
        // reads the activity and its type is asserted.
        Host.waitUntil(60000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity next = Host.next();
        assertEquals(type, next.getClass());
        return next;
    }

    static void touch(Activity activity, int action, View over) {
        int[] at = new int[2];
        // The view's window position plus half its size gives its centre, and the decor view
        // routes the event to whatever child lies there.
        over.getLocationInWindow(at);
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
                action, at[0] + over.getWidth() / 2f, at[1] + over.getHeight() / 2f, 0));
        // Idling after each event lets work posted by the gesture run before the next event
        // arrives.
        Host.idle();
    }

    /** Long-presses a cell of the share-in grid and drops it on the target view. */
    static void drag(Activity activity, View cell, View target) {
        touch(activity, MotionEvent.ACTION_DOWN, cell);
        // Advancing the main looper by twice the long-press timeout lets the grid see a long press
        // before the move, which starts its drag. A shorter wait would make the gesture a tap or a
        // scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        // Move and up are both sent at the target's centre, so the cell is dropped there.
        touch(activity, MotionEvent.ACTION_MOVE, target);
        touch(activity, MotionEvent.ACTION_UP, target);
    }

    static List<String> paths(File... files) {
        List<String> out = new ArrayList<>();
        for (File f : files) out.add(f.getPath());
        return out;
    }

    /** Sizes of the display-fitted photos in the order the arrange task made them. */
    static String resized() {
        // Sorting by name gives a stable order, since listFiles promises none; each file is probed
        // twice, once for width and once for height.
        File[] files = new File(Host.storage, "VEditor/temp/.Images").listFiles();
        Arrays.sort(files);
        List<String> out = new ArrayList<>();
        for (File f : files) out.add(Host.probe(f).width + "x" + Host.probe(f).height);
        return out.toString();
    }

    /** Create on the slideshow screen: the video opens in ShareActivity. */
    static Host.Probe create(Activity show) {
        // Create starts rendering, and started() waits for the share screen, after which
        // MyApplication.outputPath names the video.
        show.findViewById(R.id.btnCreateVideo).performClick();
        started(ShareActivity.class);
        return Host.probe(new File(MyApplication.outputPath));
    }

    static PhotoAdapter adapter(PhotoPickerActivity picker) {
        // The photo list's adapter belongs to the picker's fragment, which is found by its layout
        // id.
        return ((PhotoPickerFragment) picker.getSupportFragmentManager().findFragmentById(R.id.photoPickerFragment)).getAdapter();
    }

    ImageSelectionActivity openSlideShowTool() {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        ((GridView) tools.findViewById(R.id.listMenus)).performItemClick(null, 13, 13);
        return (ImageSelectionActivity) started(ImageSelectionActivity.class);
    }

    @Test
    public void toolsSlideShowWithMusic() {
        ImageSelectionActivity select = openSlideShowTool();
        RecyclerView albums = select.findViewById(R.id.rvAlbum), photos = select.findViewById(R.id.rvImageAlbum);
        assertEquals(2, albums.getAdapter().getItemCount()); // the GIF is left out
        assertEquals("Camera", ((TextView) cell(albums, 0, R.id.textView1)).getText().toString());
        // Album 0 is Camera, holding a and b; its first two photos are picked in that order.
        cell(albums, 0, R.id.clickableView).performClick();
        pick(photos, 0);
        pick(photos, 1);
        // Home leads from an album's photos back to the album list, so the second album, Trip, can
        // be opened.
        shadowOf(select).clickMenuItem(android.R.id.home);
        cell(albums, 1, R.id.clickableView).performClick();
        assertEquals(2, photos.getAdapter().getItemCount());
        pick(photos, 0);
        pick(photos, 1);
        // Four picks across two albums are recorded by the toolbar count and the "01" order badge
        // on the first cell.
        assertEquals("4", title(select, R.id.menu_count));
        assertEquals("01", ((TextView) cell(photos, 0, R.id.textView1)).getText().toString());
        shadowOf(select).clickMenuItem(R.id.menu_done);

        DynamicGridView1 arrange = (DynamicGridView1) started(DynamicGridView1.class);
        RecyclerView grid = arrange.findViewById(R.id.rvVideoAlbum);
        assertEquals(paths(a, b, c, e), MediaUtils.thumbPaths);
        // a drag step over the next cell, as ItemTouchHelper reports it
        arrange.dragCallback.onMoved(grid, grid.findViewHolderForAdapterPosition(0), 0,
                grid.findViewHolderForAdapterPosition(1), 1, 0, 0);
        // Moving position 0 over position 1 swaps a and b.
        assertEquals(paths(b, a, c, e), MediaUtils.thumbPaths);
        // Position 3 is e, and its remove icon drops it, leaving three slides.
        cell(grid, 3, R.id.ivRemove).performClick();
        assertEquals(paths(b, a, c), MediaUtils.thumbPaths);
        shadowOf(arrange).clickMenuItem(R.id.done);

        SlideShowImageActivity show = (SlideShowImageActivity) started(SlideShowImageActivity.class);
        // b, a, then c turned upright, fitted to the 320x470 display
        assertEquals("[192x320, 320x240, 240x320]", resized());
        // Each slide image is a fitted picture placed on a full 320x470 canvas, numbered from 1.
        for (int i = 1; i <= 3; i++) {
            Host.Probe slide = Host.probe(new File(Host.storage, "VEditor/temp/Images/image_" + i + ".jpg"));
            assertEquals("320x470", slide.width + "x" + slide.height);
        }
        ((SeekBar) show.findViewById(R.id.seekSlideSeconds)).setProgress(1);
        // Progress 1 reads as 2 s per slide, so three slides give the 6 s the video is checked
        // for.
        assertEquals("2 s per slide, 3 slides", ((TextView) show.findViewById(R.id.txtSlideSeconds)).getText().toString());
        show.findViewById(R.id.btnAddMusic).performClick();
        // The pick-music request is taken off the started queue and answered with an OK result
        // carrying the song's media Uri, as a music app would answer it.
        Intent pickMusic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pickMusic.getAction());
        Uri song = Host.mediaUri(Host.audio("Music/song.mp3", 20));
        shadowOf(show).receiveResult(pickMusic, Activity.RESULT_OK, new Intent().setData(song));
        ((SeekBar) show.findViewById(R.id.seekMusicStart)).setProgress(5);
        Host.Probe video = create(show);
        // Finished videos go under VEditor/Videos, apart from the temp slide images.
        assertTrue(MyApplication.outputPath.startsWith(new File(Host.storage, "VEditor/Videos").getPath()));
        assertEquals(6000, video.durationMs, 150);
        // The video must carry both a picture stream and the chosen song's audio.
        assertTrue(video.video && video.audio);
    }

    /** A 3:4 photo and a file that is no image, as they come from the gallery or another app. */
    List<String> portraitAndUnreadable() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decode as a device does: no image, no bitmap
        File portrait = Host.photo("DCIM/Camera/p.jpg", 300, 400);
        File unreadable = new File(Host.storage, "DCIM/Camera/q.jpg");
        // Plain text written under a .jpg name gives a file that exists but decodes to no bitmap.
        Files.write(unreadable.toPath(), "not a photo".getBytes());
        return paths(portrait, unreadable);
    }

    @Test
    public void arrangeFitsAPortraitPhotoAndSkipsAnUnreadableFile() throws Exception {
        MediaUtils.thumbPaths.addAll(portraitAndUnreadable()); // as the selection screen leaves them
        // The arrange screen is built directly, skipping the selection screen, so it reads the
        // static list as it stands.
        DynamicGridView1 arrange = Robolectric.buildActivity(DynamicGridView1.class).setup().get();
        shadowOf(arrange).clickMenuItem(R.id.done);
        started(SlideShowImageActivity.class);
        // 3:4 kept within the 320x470 display: its full width, not 352 wide; no slide from the other file
        assertEquals("[320x426]", resized());
        // A single temp path means the unreadable file gave no slide and did not stop the
        // portrait's slide.
        assertEquals(1, MediaUtils.tempPaths.size());
    }

    @Test
    public void selectionNeedsThreePhotosAndClearEmptiesIt() {
        ImageSelectionActivity select = openSlideShowTool();
        RecyclerView albums = select.findViewById(R.id.rvAlbum), photos = select.findViewById(R.id.rvImageAlbum);
        cell(albums, 0, R.id.clickableView).performClick();
        pick(photos, 0);
        pick(photos, 1);
        shadowOf(select).clickMenuItem(R.id.menu_done);
        // Two photos are one short of the rule the toast states, and no screen starts.
        assertEquals("Select more than 2 Images for create video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        pick(photos, 0); // the same photo again counts twice
        assertEquals("02", ((TextView) cell(photos, 0, R.id.textView1)).getText().toString());
        // Clear empties the shared selection and blanks every badge.
        shadowOf(select).clickMenuItem(R.id.menu_clear);
        assertEquals(0, MyApplication.selectedPhotos.size());
        assertEquals("", ((TextView) cell(photos, 0, R.id.textView1)).getText().toString());
        // Resetting toasts makes the next check see a new toast rather than the one from the first
        // refusal.
        ShadowToast.reset();
        shadowOf(select).clickMenuItem(R.id.menu_done);
        assertEquals("Select more than 2 Images for create video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Another app shares the photos (one: SEND, more: SEND_MULTIPLE); the system picks the grid. */
    DynamicGridView share(File... photos) {
        // Each file becomes its media-store Uri, as a gallery app would share it.
        ArrayList<Uri> uris = new ArrayList<>();
        for (File f : photos) uris.add(Host.mediaUri(f));
        Intent send = photos.length == 1
                ? new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uris.get(0))
                : new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The component is whatever the package manager resolves this intent to from the
        // manifest's filters.
        send.setComponent(send.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        // Building the activity with the intent runs its creation with the shared Uris.
        return Robolectric.buildActivity(DynamicGridView.class, send).setup().get();
    }

    @Test
    public void shareInArrangeAndVideo() {
        // a is shared twice, and the grid keeps one copy, giving four cells.
        DynamicGridView grid = share(a, b, c, e, a);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_some_pic_add), ShadowToast.getTextOfLatestToast());
        assertEquals(4, grid.gridView.getChildCount());
        // Dropping cell 0 on cell 2 swaps them, so a, b, c, e becomes c, b, a, e.
        drag(grid, grid.gridView.getChildAt(0), grid.gridView.getChildAt(2));
        assertEquals(paths(c, b, a, e), MediaUtils.thumbPaths);
        // Dropping b on the delete view removes it from both the static list and the adapter.
        drag(grid, grid.gridView.getChildAt(1), grid.deleteView);
        assertEquals(paths(c, a, e), MediaUtils.thumbPaths);
        assertEquals(3, grid.gridView.getAdapter().getCount());
        // The view with id 102 moves on to the slideshow screen.
        grid.findViewById(102).performClick();

        Host.Probe video = create(started(SlideShowImageActivity.class));
        assertEquals(9000, video.durationMs, 150); // 3 slides of the 3 s default
        // No music was chosen on this route, so the video has no audio stream.
        assertFalse(video.audio);

        // Id 105 raises a confirm dialog, and its positive button discards the share, returns to
        // MainActivity and empties the list.
        grid.findViewById(105).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(MainActivity.class);
        assertTrue(grid.isFinishing());
        assertTrue(MediaUtils.thumbPaths.isEmpty());
    }

    @Test
    public void shareInFitsAPortraitPhotoAndSkipsAnUnreadableFile() throws Exception {
        List<String> shared = portraitAndUnreadable();
        // The same two files arrive as a SEND_MULTIPLE share instead of through the selection
        // screen, and the outcome must match the arrange test.
        DynamicGridView grid = share(new File(shared.get(0)), new File(shared.get(1)));
        grid.findViewById(102).performClick();
        started(SlideShowImageActivity.class);
        assertEquals("[320x426]", resized());
        assertEquals(1, MediaUtils.tempPaths.size());
    }

    @Test
    public void removingEveryPhotoRefusesDone() {
        DynamicGridView grid = share(a);
        // Dragging the only photo onto the delete view leaves the grid empty.
        drag(grid, grid.gridView.getChildAt(0), grid.deleteView);
        grid.findViewById(102).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lbl_atleast_select_one_pic), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void pickerAddsPhotosToTheGrid() {
        DynamicGridView grid = share(c);
        // Id 104 starts the photo picker for a result. The intent is only peeked at, so started()
        // can still consume it and receiveResult can answer it.
        grid.findViewById(104).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        PhotoPickerActivity picker = (PhotoPickerActivity) started(PhotoPickerActivity.class);
        RecyclerView list = picker.findViewById(R.id.rv_photos);
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 5); // the camera tile and 4 photos, no GIF
        // Position 0 is the camera tile, so position 1 is the first photo, a.
        cell(list, 1, R.id.v_selected).performClick();
        picker.findViewById(R.id.button_switch_directory).performClick(); // folders: all, Camera, Trip
        // The folder list shows in a popup window whose content view is a ListView.
        ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(3, folders.getAdapter().getCount());
        // Folder item 2 is Trip.
        folders.performItemClick(null, 2, 0);
        assertEquals(2, list.getAdapter().getItemCount()); // Trip: c and e, no camera tile
        cell(list, 0, R.id.v_selected).performClick();
        cell(list, 1, R.id.v_selected).performClick();
        // Three picks made across the folder switch are counted against the picker's limit of 100.
        assertEquals("Done (3/100)", title(picker, R.id.done));
        // Selections keep their picking order across folders.
        assertEquals(paths(a, c, e), adapter(picker).getSelectedPaths());
        shadowOf(picker).clickMenuItem(R.id.done);
        assertTrue(picker.isFinishing());
        // The picker's own result code and intent are handed to the grid, as the system would
        // deliver them.
        shadowOf(grid).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // the grid's photo, then the picked ones; c, already there, is not added twice
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_some_pic_add), ShadowToast.getTextOfLatestToast());
        // c was already in the grid, so it keeps its place and a and e follow.
        assertEquals(paths(c, a, e), MediaUtils.thumbPaths);
        assertEquals(3, grid.gridView.getAdapter().getCount());
        grid.findViewById(102).performClick();
        started(SlideShowImageActivity.class);
        assertEquals("[240x320, 320x240, 320x180]", resized()); // c turned upright, a, e
    }

    @Test
    public void aDiscardedShareDoesNotComeBack() {
        DynamicGridView grid = share(a);
        grid.findViewById(105).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(MainActivity.class);
        // A new share must show only its own photos, so a from the discarded share must not
        // reappear.
        share(b, c);
        assertEquals(paths(b, c), MediaUtils.thumbPaths);
    }

    @Test
    public void pickerStopsAtMaxCount() {
        // The picker is built from its own intent with a limit of 2 instead of 100.
        PhotoPickerIntent intent = new PhotoPickerIntent(RuntimeEnvironment.getApplication());
        intent.setMaxCount(2);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_photos);
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 5);
        // Positions 1 to 3 are the three photos after the camera tile, and the third tap goes past
        // the limit.
        for (int i = 1; i <= 3; i++) cell(list, i, R.id.v_selected).performClick();
        assertEquals("You can select up to 2 images", ShadowToast.getTextOfLatestToast());
        assertEquals("Done (2/2)", title(picker, R.id.done));
        assertEquals(2, adapter(picker).getSelectedPaths().size());
        // The refused photo stays unselected, and the count stays at 2.
        assertFalse(cell(list, 3, R.id.v_selected).isSelected());
    }
}
