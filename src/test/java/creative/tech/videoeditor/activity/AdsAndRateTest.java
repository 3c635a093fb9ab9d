/*
 * Robolectric tests that drive the app's screens through Host and advance the main looper's clock
 * by exact amounts, so delays can be checked to the millisecond. They cover three things. The
 * tools grid's last tile, at position 14, opens a dialog holding an ad, and its icon animation
 * stops while the dialog is open and restarts when it closes. The share screen's rate dialog
 * appears after two seconds, lights its stars one by one, sets AppConfig.rated and opens the
 * store. Dialogs that are still pending do not appear once their screen has been left.
 */
package creative.tech.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.like.LikeButton;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.splash.parser.AppConfig;

import host.Host;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import renveno.android.mobile.total.videomaker.slideshow.MyApplication;

/** The tools grid's "Ad" tile, native ads in their placeholders, and the share screen's rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndRateTest {
    /**
     * The five stars in order; the star test expects star j to be lit at step i whenever j is not
     * above i.
     */
    private static final int[] STARS = {R.id.durec_rate_star_one, R.id.durec_rate_star_two,
            R.id.durec_rate_star_three, R.id.durec_rate_star_four, R.id.durec_rate_star_five};

    @Before
    public void setUp() {
        Host.setUp();
        // AppConfig.rated is a static field, and a test that rates leaves it true, so it is reset
        // before each test.
        AppConfig.rated = false;
        ShadowView.setUseRealViewAnimations(true); // else the first run of an animation moves the clock by its length
    }

    @After
    public void tearDown() {
        // Restores the default, so other test classes run with simulated view animations again.
        ShadowView.setUseRealViewAnimations(false);
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due in that
     * time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * An ad counts as shown when its placeholder is visible and the headline has the expected
     * text.
     */
    private static void assertAd(View placeholder) {
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals("Stand-in ad", ((TextView) placeholder.findViewById(R.id.contentad_headline)).getText().toString());
    }

    /** The share screen as an editor opens it for its video. */
    private static ShareActivity share() {
        // Set before the build, because setup() runs create, start and resume at once.
        MyApplication.outputPath = Host.video("VEditor/Videos/VidTrim_1.mp4").getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("isMP3", 0);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void adTileOpensTheAdDialogAndClosingRestartsItsAnimation() {
        ((android.app.Activity) Host.launch().get()).findViewById(R.id.btnStart).performClick();
        ToolsActivity tools = (ToolsActivity) Host.next();
        Host.idle();
        assertAd(tools.findViewById(R.id.fl_adplaceholder));
        GridView grid = tools.findViewById(R.id.listMenus);
        // Scrolls 20 px at a time and advances the clock 20 ms per step so scrolling and layout
        // run, until position 14 is on screen.
        while (grid.getLastVisiblePosition() < 14) { // the user scrolls down to the last tile
            grid.scrollListBy(20);
            idleFor(20);
        }
        // The child index is the adapter position minus the first visible position.
        View tile = grid.getChildAt(14 - grid.getFirstVisiblePosition());
        assertEquals("Ad", ((TextView) tile.findViewById(R.id.tvName)).getText().toString());
        ImageView icon = tile.findViewById(R.id.ivImage);
        // The Ad tile's icon is already animating before any click.
        assertNotNull(icon.getAnimation());

        // Opening the dialog stops the icon's animation, and closing the dialog restarts it.
        grid.performItemClick(tile, 14, 0);
        Host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Stand-in ad", ((TextView) dialog.findViewById(R.id.contentad_headline)).getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.contentad_logo).getVisibility()); // the ad has no logo
        assertNull(icon.getAnimation());
        dialog.findViewById(R.id.ivlClose).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertNotNull(icon.getAnimation());
    }

    @Test
    public void adDialogPausesAndRestartsTheAdTileAfterTheUserScrolledBack() {
        ((android.app.Activity) Host.launch().get()).findViewById(R.id.btnStart).performClick();
        ToolsActivity tools = (ToolsActivity) Host.next();
        Host.idle();
        GridView grid = tools.findViewById(R.id.listMenus);
        // canScrollList(1) stays true while there is more below, so the loop ends at the bottom of
        // the list.
        while (grid.canScrollList(1)) { // down to the end, the Ad tile in full
            grid.scrollListBy(20);
            idleFor(20);
        }
        int first = grid.getFirstVisiblePosition();
        // Scrolls back until the first visible position changes, that is, until a new row comes in
        // at the top.
        while (grid.getFirstVisiblePosition() == first) { // a little back up: the row above comes in
            grid.scrollListBy(-20);
            idleFor(20);
        }
        assertEquals(14, grid.getLastVisiblePosition());
        ImageView icon = grid.getChildAt(14 - grid.getFirstVisiblePosition()).findViewById(R.id.ivImage);
        // top is the first visible tile after scrolling. Checking that it has no animation at the
        // end shows that only the Ad tile's icon is restarted.
        ImageView top = grid.getChildAt(0).findViewById(R.id.ivImage);

        grid.performItemClick(grid.getChildAt(14 - grid.getFirstVisiblePosition()), 14, 0);
        Host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(icon.getAnimation());
        dialog.findViewById(R.id.ivlClose).performClick();
        Host.idle();
        assertNotNull(icon.getAnimation());
        assertNull(top.getAnimation());
    }

    @Test
    public void rateDialogLightsTheStarsAndRateOpensTheStore() {
        ShareActivity screen = share();
        assertAd(screen.findViewById(R.id.fl_adplaceholder));
        // Kept so that assertSame can show no new dialog has been created yet.
        Dialog before = ShadowDialog.getLatestDialog();
        // No dialog at 1900 ms and one at 2000 ms, so the rate dialog appears between 1900 and
        // 2000 ms after the screen opens.
        idleFor(1900);
        assertSame(before, ShadowDialog.getLatestDialog());
        idleFor(100);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(String.format(screen.getString(R.string.app_name_rate), screen.getString(R.string.app_name)),
                ((TextView) rate.findViewById(R.id.durec_rate_msg)).getText().toString());
        // At step i, which is i times 150 ms after the dialog appears, stars 0 to i are lit. For
        // example, after 300 ms stars 0, 1 and 2 are lit. The "i:j" message names the failing
        // pair.
        for (int i = 0; i < STARS.length; i++) { // one star more every 150 ms
            for (int j = 0; j < STARS.length; j++)
                assertEquals(i + ":" + j, j <= i, ((LikeButton) rate.findViewById(STARS[j])).isLiked());
            idleFor(150);
        }

        // Rating closes the dialog, sets the flag and starts an ACTION_VIEW intent for the app's
        // store page.
        rate.findViewById(R.id.durec_rate_btn).performClick();
        assertFalse(rate.isShowing());
        assertTrue(AppConfig.rated);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=creative.tech.videoeditor", store.getDataString());

        // With the flag set, a new share screen shows no dialog even after 3000 ms.
        share(); // rated: the dialog no longer comes
        Dialog latest = ShadowDialog.getLatestDialog();
        idleFor(3000);
        assertSame(latest, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateWithoutStoreToastsAndCloseButtonCloses() {
        share();
        idleFor(2000);
        Dialog rate = ShadowDialog.getLatestDialog();
        // Closing with the close button does not count as rating.
        rate.findViewById(R.id.durec_rate_close).performClick();
        assertFalse(rate.isShowing());
        assertFalse(AppConfig.rated);

        // checkActivities(true) makes startActivity fail when nothing resolves the intent. Rating
        // then shows a toast instead of opening the store, and still sets the flag.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app
        share();
        idleFor(2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_rate_btn).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        assertTrue(AppConfig.rated);
    }

    @Test
    public void rateDialogDoesNotComeAfterTheShareScreenIsLeft() {
        ShareActivity screen = share();
        Dialog before = ShadowDialog.getLatestDialog();
        // Leaves at 1000 ms, before the dialog is due at 2000 ms, then waits past that time.
        idleFor(1000);
        screen.onBackPressed(); // no interstitial loaded: back to the splash at once
        assertTrue(screen.isFinishing());
        idleFor(1000);
        // The dialog the share screen had scheduled must not appear after the screen has finished.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void adTileDialogDoesNotComeAfterTheToolsScreenIsLeft() {
        // Built directly rather than through the launched screen.
        ActivityController<ToolsActivity> controller = Robolectric.buildActivity(ToolsActivity.class).setup();
        Host.idle();
        Dialog before = ShadowDialog.getLatestDialog();
        GridView grid = controller.get().findViewById(R.id.listMenus);
        grid.performItemClick(null, 14, 0); // the "Ad" tile asks for its ad
        controller.get().onBackPressed(); // and the user leaves before it comes
        // Drives the screen through to destroy before the queued work runs; the ad dialog must not
        // appear for a destroyed activity.
        controller.pause().stop().destroy();
        Host.idle();
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
