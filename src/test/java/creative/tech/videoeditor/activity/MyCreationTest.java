/*
 * Drives the My Creation screen end to end under Robolectric. The first test writes files into the
 * folders the screen reads, reaches the screen from the splash button, and then checks each of the
 * four pager tabs in turn: row names, ad slot, tap action, share intent and delete flow. The
 * second test only tears the activity down while the tabs' ad requests are pending. The helpers
 * keep no state of their own. They read the main looper and the application's started-activity
 * queue, so each click is followed by a looper idle before its outcome is read.
 */
package creative.tech.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import creative.tech.videoeditor.R;

import host.Host;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My Creation's four tabs: what each lists, and tap, share and delete on its rows. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    @Before
    public void setUp() {
        // Called before each test; every file and screen below relies on it having run.
        Host.setUp();
    }

    /**
     * Sets the modification time and returns the same file, so a fixture can be made and dated in
     * one expression; the tabs are expected to order rows by this time, newest first.
     */
    private static File file(File made, long modified) {
        made.setLastModified(modified);
        return made;
    }

    /**
     * Writes size zero bytes at path under Host.storage, creating missing parent folders first;
     * the content is no real media, which is how short files such as the 200-byte video and the
     * 90-byte JPEG show the loaders rejecting them.
     */
    private static File bytes(String path, int size) throws Exception {
        File f = new File(Host.storage, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /**
     * Advances the main looper's clock by 100 ms and runs what becomes due, enough for layout and
     * posted work to settle before views are read.
     */
    private static void frame() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Switches pages without animation and lets the pager lay out, then takes the list from that
     * fragment's view; this needs getItem to return a fragment whose view already exists, or
     * getView gives null.
     */
    private static RecyclerView tab(MyCreationActivity screen, int index) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(index, false);
        frame();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.rv_mycreation);
    }

    /**
     * Reads each row's name in adapter order; the array is sized from the adapter count, so an
     * extra or missing row fails the comparison with the expected names.
     */
    private static String[] names(RecyclerView list) {
        String[] names = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < names.length; i++) names[i] = ((TextView) row(list, i, R.id.txtName)).getText().toString();
        return names;
    }

    /**
     * Settles layout first so the holder is bound; findViewHolderForAdapterPosition returns null
     * for a row that is not laid out, so only rows on screen can be read.
     */
    private static View row(RecyclerView list, int position, int id) {
        frame();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Pops the next intent the application was asked to start, so each call consumes one start and
     * a later call sees a later one.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void fourTabsListTapShareAndDelete() throws Exception {
        // Each folder gets proper media plus odd files; the JPG and MP3 are dated 1.0e12 ms and
        // the PNG and AAC 1.1e12 ms, which fixes the newest-first order the table below expects.
        File video = Host.video("VEditor/Videos/VidTrim_1.mp4");
        File tinyVideo = bytes("VEditor/Videos/VidMute_2.mp4", 200);
        File jpg = file(Host.photo("VEditor/Images/SnapShot_1.jpg", 64, 48), 1_000_000_000_000L);
        File png = file(Host.photo("VEditor/Images/Frame_2.png", 64, 48), 1_100_000_000_000L);
        File gif = Host.photo("VEditor/Images/GIF_1.gif", 64, 48);
        File tinyJpg = bytes("VEditor/Images/SnapShot_0.jpg", 90);
        File text = bytes("VEditor/Images/notes.txt", 500);
        File mp3 = file(Host.audio("VEditor/Audios/Audio_1.mp3", 1), 1_000_000_000_000L);
        File aac = file(Host.audio("VEditor/Audios/Audio_2.aac", 1), 1_100_000_000_000L);
        // The WAV and GIF carry no explicit date; the WAV never appears in the Audio tab yet must
        // still exist at the end.
        File wav = Host.audio("VEditor/Audios/Audio_3.wav", 1);

        creative.tech.videoeditor.splash.activities.SplashActivity splash =
                (creative.tech.videoeditor.splash.activities.SplashActivity) Host.launch().get();
        splash.findViewById(R.id.btnMyCreation).performClick();
        // The click starts MyCreationActivity, and Host.next hands it back as the activity under
        // test.
        MyCreationActivity screen = (MyCreationActivity) Host.next();

        // tab, its files newest first, the share type, and whether a tap plays (or zooms)
        Object[][] tabs = {{new File[]{video}, "video/*", true}, {new File[]{png, jpg}, "image/*", false},
                {new File[]{aac, mp3}, "audio/*", true}, {new File[]{gif}, "image/gif", false}};
        // The tab index t doubles as the pager position, so the table rows must follow the pager's
        // tab order.
        for (int t = 0; t < tabs.length; t++) {
            File[] files = (File[]) tabs[t][0];
            RecyclerView list = tab(screen, t);
            String[] expected = new String[files.length];
            for (int i = 0; i < files.length; i++) expected[i] = files[i].getName();
            assertArrayEquals(expected, names(list));
            // The ad slot sits beside the list in the fragment layout and is found through the
            // list's parent.
            View ad = ((View) list.getParent()).findViewById(R.id.fl_adplaceholder);
            assertEquals(View.VISIBLE, ad.getVisibility());
            assertEquals("Stand-in ad", ((TextView) ad.findViewById(R.id.contentad_headline)).getText().toString());

            row(list, 0, R.id.ivThumb).performClick();
            // Video and audio taps start a viewer on a file URI with the tab's type; image and GIF
            // taps open a zoom dialog whose picture loads later, hence the wait before checking
            // that it shows.
            if ((Boolean) tabs[t][2]) {
                Intent play = started();
                assertEquals(Intent.ACTION_VIEW, play.getAction());
                assertEquals(Uri.fromFile(files[0]), play.getData());
                assertEquals(tabs[t][1], play.getType());
            } else {
                Dialog zoom = ShadowDialog.getLatestDialog();
                ImageView image = zoom.findViewById(R.id.iv_creationzoom);
                Host.waitUntil(() -> image.getDrawable() != null);
                assertTrue(zoom.isShowing());
                zoom.dismiss();
            }

            row(list, 0, R.id.txtShare).performClick();
            // Share starts a chooser, and the real ACTION_SEND intent travels inside it as
            // EXTRA_INTENT.
            Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(tabs[t][1], send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("creative.tech.videoeditor.provider", stream.getAuthority());
            // The stream is a content URI under the app's provider authority; reading it back byte
            // for byte proves the provider maps it to the listed file.
            try (InputStream in = screen.getContentResolver().openInputStream(stream)) {
                assertArrayEquals(Files.readAllBytes(files[0].toPath()), org.apache.commons.io.IOUtils.toByteArray(in));
            }

            // Only the Images tab, the one with two files, tries the negative button, and it does
            // so before the loop below deletes everything.
            if (t == 1) { // asked, and No keeps the file
                row(list, 0, R.id.txtDelete).performClick();
                AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
                ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                Host.idle();
                assertFalse(ask.isShowing());
                assertTrue(files[0].exists());
            }
            // Row 0 is deleted every time because each confirmed delete shrinks the list by one
            // and moves the next file to the top; for Images, i = 0 removes the PNG (count 2 to
            // 1), then i = 1 removes the JPG (1 to 0).
            for (int i = 0; i < files.length; i++) {
                int toasts = ShadowToast.shownToastCount();
                row(list, 0, R.id.txtDelete).performClick();
                AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("Are you sure you want delete this?", shadowOf(ask).getMessage().toString());
                ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                Host.idle();
                assertFalse(files[i].getName(), files[i].exists());
                assertEquals(files.length - i - 1, list.getAdapter().getItemCount());
                // A toast appears only when the last row goes and the list becomes empty; earlier
                // deletes leave the toast count unchanged.
                assertEquals(i == files.length - 1 ? toasts + 1 : toasts, ShadowToast.shownToastCount());
            }
            // The same empty-list text is expected on every tab, Videos, Audio and GIF included.
            assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());
        }
        // the loaders deleted the tiny files and passed over other names
        assertFalse(tinyVideo.exists());
        // These files were on disk but never listed, so their absence shows that the tab loaders
        // removed them while scanning.
        assertFalse(tinyJpg.exists());
        assertTrue(text.exists() && wav.exists());
    }

    /** Each tab asks for its ad as it is made; the user swipes to GIF and back and leaves before the ads come. */
    @Test
    public void leavingBeforeTheTabsAdsCome() {
        // setup runs create, start, resume and visible, so the first pages exist before the pager
        // moves.
        ActivityController<MyCreationActivity> controller = Robolectric.buildActivity(MyCreationActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.viewpager);
        pager.setCurrentItem(3, false); // makes the Audio and GIF tabs
        pager.setCurrentItem(0, false); // makes the Videos and Images tabs again
        // The whole teardown finishes before any ad response is delivered, so the responses reach
        // fragments whose activity is already gone.
        controller.pause().stop().destroy();
        Host.idle(); // the four ads arrive
        // Getting here without an exception is the point; isDestroyed only confirms that the
        // teardown completed.
        assertTrue(controller.get().isDestroyed());
    }
}
