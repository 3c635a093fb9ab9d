/*
 * Walks the launcher, exit and privacy screens against the app lists and privacy link that the app
 * fetches and caches. setUp empties the static AppConfig lists and link, so each test starts with
 * nothing in memory. Tests that clear them again part-way and then go offline force the screens to
 * rebuild from the JSON cached in preferences. Reaching the exit screen takes two steps: the
 * splash screen only requests it for a result, so the test builds ExitActivity from that intent
 * and later feeds the result back by hand.
 */
package creative.tech.videoeditor.splash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.activity.MyCreationActivity;
import creative.tech.videoeditor.activity.ToolsActivity;
import creative.tech.videoeditor.splash.parser.AppConfig;

import host.Host;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen, the exit screen and the privacy page, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class SplashExitTest {

    @Before
    public void setUp() {
        Host.setUp();
        // These are statics that outlive any one activity; without the reset, a list loaded in one
        // test would show in the next with no fetch at all.
        AppConfig.splashApps = new ArrayList<>();
        AppConfig.exitApps = new ArrayList<>();
        AppConfig.privacyLink = null;
    }

    private static SplashActivity launch() {
        return (SplashActivity) Host.launch().get();
    }

    private static void offline() {
        // Reports a disconnected Wi-Fi network as the active one, so connectivity checks see the
        // device offline and must fall back to the cache.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.DISCONNECTED));
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The strip's cards once laid out. */
    private static RecyclerView strip(Activity splash, int count) {
        RecyclerView strip = splash.findViewById(R.id.rvSplashApps);
        // Waits until the adapter holds count items, then idles 100 ms so rows are laid out and
        // their holders can be found by position.
        Host.waitUntil(() -> strip.getAdapter().getItemCount() == count);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return strip;
    }

    /** The exit screen as the splash screen's back starts it. */
    private static ExitActivity exit(SplashActivity splash) {
        // Back on the splash screen launches the exit screen for a result rather than finishing;
        // the intent is taken from the result queue and checked before the activity is built from
        // it.
        splash.onBackPressed();
        Intent intent = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(ExitActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ExitActivity.class, intent).setup().get();
    }

    private static ViewGroup appRow(ExitActivity exit, int count) {
        ViewGroup row = (ViewGroup) ((ViewGroup) exit.findViewById(R.id.rvAppList)).getChildAt(0);
        // The first child of rvAppList is the row that holds one view per app, filled in later, so
        // its child count is waited on.
        Host.waitUntil(() -> row.getChildCount() == count);
        return row;
    }

    @Test
    public void startOpensToolsGridAndMyCreationOpensCreations() {
        SplashActivity splash = launch();
        assertEquals("Start", ((TextView) splash.findViewById(R.id.btnStart)).getText().toString());
        splash.findViewById(R.id.btnStart).performClick();
        Activity tools = Host.next();
        assertTrue(tools instanceof ToolsActivity);
        assertEquals(15, ((GridView) tools.findViewById(R.id.listMenus)).getAdapter().getCount());
        // The same splash instance is used again after it starts Tools, so it must stay usable
        // once another screen has opened.
        splash.findViewById(R.id.btnMyCreation).performClick();
        assertTrue(Host.next() instanceof MyCreationActivity);
    }

    @Test
    public void splashAppsFromServiceThenFromCacheOffline() {
        SplashActivity splash = launch();
        RecyclerView strip = strip(splash, 3);
        // The fetched list is saved in preferences under splash_json, and that copy is what the
        // offline launch below reads.
        assertTrue(AppConfig.getPref(splash, "splash_json").contains("Voice Recorder"));
        View card = strip.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Music Player", ((TextView) card.findViewById(R.id.txtName)).getText().toString());
        // A card tap opens that app's store page as a market link.
        card.findViewById(R.id.card_view).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.example.music", view.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app on this device
        // With no activity resolving the link, the same tap must not throw and must show a toast
        // instead.
        card.findViewById(R.id.card_view).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        // With the in-memory list cleared and the device offline, the cached JSON is the only
        // source; a fresh launch still shows three cards in the same order.
        AppConfig.splashApps = new ArrayList<>();
        offline();
        RecyclerView cached = strip(launch(), 3);
        assertEquals("Photo Frames", ((TextView) cached.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void exitYesThanksDoneClosesTheApp() {
        SplashActivity splash = launch();
        ExitActivity exit = exit(splash);
        // Four apps are expected in the row; the third, index 2, is the one checked and tapped.
        ViewGroup row = appRow(exit, 4);
        assertTrue(AppConfig.getPref(exit, "exit_json").contains("GIF Maker"));
        assertEquals("GIF Maker", ((TextView) row.getChildAt(2).findViewById(R.id.txtName)).getText().toString());
        row.getChildAt(2).performClick();
        assertEquals("market://details?id=com.example.gif", nextStarted().getDataString());

        exit.onBackPressed(); // ignored
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.txtYes).performClick(); // no interstitial loads: the thanks dialog at once
        android.app.Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("Please press done to close.", ((TextView) thanks.findViewById(R.id.thanks_msg)).getText().toString());
        // Done sets RESULT_OK and finishes the exit screen.
        thanks.findViewById(R.id.thankyou_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());
        // The result is delivered by hand because the exit activity was built separately; on
        // RESULT_OK the splash screen finishes too.
        shadowOf(splash).receiveResult(new Intent(splash, ExitActivity.class), Activity.RESULT_OK, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void exitNoPrivacyAndOfflineCache() {
        SplashActivity splash = launch();
        ExitActivity exit = exit(splash);
        appRow(exit, 4);
        exit.findViewById(R.id.llprivacypolicy).performClick();
        WebActivity web = (WebActivity) Host.next();
        // The link is the last URL loaded into the web view; the pattern fixes the host and the
        // page name and allows any port.
        String link = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(link, link.matches("http://127\\.0\\.0\\.1:\\d+/privacy\\.html"));
        // No finishes with RESULT_CANCELED, which leaves the splash screen open.
        exit.findViewById(R.id.txtNo).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());

        // With the statics cleared and the device offline, the second exit screen must rebuild
        // both its app row and the privacy link from cache, and the link must equal the one loaded
        // before.
        AppConfig.exitApps = new ArrayList<>();
        AppConfig.privacyLink = null;
        offline();
        ExitActivity cached = exit(splash);
        assertEquals("Photo Editor", ((TextView) appRow(cached, 4).getChildAt(3).findViewById(R.id.txtName)).getText().toString());
        assertEquals(link, AppConfig.privacyLink);
    }

    @Test
    public void privacyRowWithNoLinkYet() {
        offline(); // nothing cached and no service: the link is unknown
        ExitActivity exit = exit(launch());
        exit.findViewById(R.id.llprivacypolicy).performClick();
        // The web screen still starts, then reports the missing link with a toast and finishes
        // itself.
        Activity web = Host.next();
        assertEquals("Privacy policy is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }
}
