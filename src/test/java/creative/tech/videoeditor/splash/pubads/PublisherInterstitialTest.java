/*
 * Builds the house-ad interstitial straight from an intent with no extras and checks its controls
 * in order. The info icon toggles the policy label, which also hides itself after a delay; the
 * policy label opens a help page; the install button opens a store link or shows a toast when
 * nothing can handle it; and close finishes the screen. The activity can inflate either of two
 * layouts, so the download-text check branches on which views exist.
 */
package creative.tech.videoeditor.splash.pubads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import creative.tech.videoeditor.R;

import host.Host;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The house-ad screen as the system creates it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PublisherInterstitialTest {

    @Test
    public void infoShowsPolicyInstallAndClose() {
        Host.setUp();
        Application app = RuntimeEnvironment.getApplication();
        PublisherInterstitial ad = Robolectric.buildActivity(PublisherInterstitial.class,
                new Intent(app, PublisherInterstitial.class)).setup().get();
        String name = ((TextView) ad.findViewById(R.id.txtAdsAppName)).getText().toString();
        TextView count = ad.findViewById(R.id.txtAdsCount);
        // Only one layout has txtAdsCount, so a null lookup tells which layout was inflated and
        // which text pattern applies.
        if (count == null) assertTrue(name, name.matches(" \\(\\d+0K\\)")); // layout one: downloads after the name
        else assertTrue(count.getText().toString().matches("\\(\\d{6,7}\\)")); // layout two: count and stars

        View info = ad.findViewById(R.id.ivAdsInfo);
        TextView policy = ad.findViewById(R.id.txtAdsPolicy);
        // Two taps show and then hide the label; a third tap shows it again, and idling past two
        // seconds hides it with no further tap.
        info.performClick();
        assertEquals(View.VISIBLE, policy.getVisibility());
        info.performClick();
        assertEquals(View.GONE, policy.getVisibility());
        info.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // hidden again after two seconds
        assertEquals(View.GONE, policy.getVisibility());
        // The label is shown again before it is tapped, so the tap lands on a visible view.
        info.performClick();
        policy.performClick();
        assertEquals("http://adshelp.example/", shadowOf(app).getNextStartedActivity().getDataString());

        ad.findViewById(R.id.txtAdsInstall).performClick();
        // Each install tap starts one view intent, read here from the application's queue.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("", install.getDataString()); // nothing fills the install link yet
        shadowOf(app).checkActivities(true); // no store app
        // With activity checks on and nothing resolving, the second tap must show the toast
        // instead of starting anything.
        ad.findViewById(R.id.txtAdsInstall).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        // Close is the last step because it finishes the activity.
        ad.findViewById(R.id.ivAdsClose).performClick();
        assertTrue(ad.isFinishing());
    }
}
