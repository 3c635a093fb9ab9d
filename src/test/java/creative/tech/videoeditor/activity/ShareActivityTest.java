/*
 * Checks the result screen for each output kind, chosen by the isMP3 extra: 0 for video, 1 for
 * audio and 2 for GIF. The static helpers are steps each test chains in order. open comes first
 * because it sets the output path and builds the activity; then come the preview and full-screen
 * checks, the share buttons, and, for video and audio, the exit to the splash screen. Every
 * started intent is read from the share activity's own queue, one per click, so the order of
 * clicks and reads must match.
 */
package creative.tech.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.splash.activities.SplashActivity;

import host.Host;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import renveno.android.mobile.total.videomaker.slideshow.MyApplication;

/** The share screen on a video, an audio and a GIF result: preview, path, full screen, shares, home. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    /** Opened as the editors open it on their output. */
    static ShareActivity open(File out, int isMP3) {
        // The screen reads its path from the static MyApplication.outputPath, not from the intent,
        // so the path must be set before the activity is built; the path label must echo it
        // exactly.
        MyApplication.outputPath = out.getPath();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("isMP3", isMP3)).setup().get();
        assertEquals(out.getPath(), ((TextView) share.findViewById(R.id.ic_path)).getText().toString());
        return share;
    }

    /** Each share button sends the file through the FileProvider, as that type, to its app. */
    static void shares(ShareActivity share, File out, String type) throws Exception {
        // buttons and apps are parallel arrays: each button index pairs with the package its
        // intent targets, and null marks More, which goes through a system chooser.
        int[] buttons = {R.id.ivFacebook, R.id.ivInsta, R.id.ivTwitter, R.id.ivWhatsapp, R.id.ivMore};
        String[] apps = {"com.facebook.katana", "com.instagram.android", "com.twitter.android", "com.whatsapp", null};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            // For More the chooser wraps the real send intent, which is unwrapped so the same
            // checks apply; its package is then expected to be null.
            if (apps[i] == null) {
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(type, sent.getType());
            assertEquals(apps[i], sent.getPackage());
            Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("creative.tech.videoeditor.provider", stream.getAuthority());
            try (InputStream in = share.getContentResolver().openInputStream(stream)) {
                // Only the length is compared: the provider URI must open and yield exactly as
                // many bytes as the file holds.
                assertEquals(out.length(), IOUtils.toByteArray(in).length);
            }
        }
    }

    /**
     * Full screen on video and audio starts a viewer on a plain file URI, unlike the shares, which
     * go through the provider.
     */
    static void viewed(ShareActivity share, File out, String type) {
        share.findViewById(R.id.full_screen).performClick();
        Intent view = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        assertEquals(Uri.fromFile(out), view.getData());
    }

    static void exits(ShareActivity share, Runnable how) {
        how.run();
        Intent splash = shadowOf(share).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Both home and back must restart the splash screen with FLAG_ACTIVITY_CLEAR_TASK and
        // finish this activity; the flag is tested by mask because other flags may be set too.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && share.isFinishing());
    }

    @Test
    public void videoResult() throws Exception {
        File out = Host.video("VEditor/Videos/VidTrim_1.mp4");
        ShareActivity share = open(out, 0);
        ImageView preview = share.findViewById(R.id.iv_Share);
        // The video thumbnail arrives asynchronously, so the test waits for a drawable before
        // clicking anything.
        Host.waitUntil(() -> preview.getDrawable() != null);
        viewed(share, out, "video/*");
        shares(share, out, "video/*");
        exits(share, () -> share.findViewById(R.id.txtHome).performClick());
    }

    @Test
    public void audioResult() throws Exception {
        File out = Host.audio("VEditor/Audios/Audio_1.aac", 2);
        ShareActivity share = open(out, 1);
        // For audio the preview carries an animation instead of a loaded picture.
        assertNotNull(share.findViewById(R.id.iv_Share).getAnimation());
        viewed(share, out, "audio/*");
        shares(share, out, "audio/*");
        // The method reference is passed so exits can run it first and then read the intent it
        // started.
        exits(share, share::onBackPressed);
    }

    @Test
    public void gifResult() throws Exception {
        File out = Host.photo("VEditor/Images/GIF_1.gif", 64, 48);
        ShareActivity share = open(out, 2);
        ImageView preview = share.findViewById(R.id.iv_Share);
        Drawable placeholder = preview.getDrawable();
        Host.waitUntil(() -> preview.getDrawable() != placeholder); // the GIF comes over the placeholder
        // For a GIF, full screen opens a zoom dialog in place, so no viewer intent is read and no
        // exit step follows.
        share.findViewById(R.id.full_screen).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        ImageView big = zoom.findViewById(R.id.iv_creationzoom);
        Host.waitUntil(() -> zoom.isShowing() && big.getDrawable() != null);
        shares(share, out, "image/gif");
    }
}
