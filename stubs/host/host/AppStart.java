package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import creative.tech.videoeditor.splash.parser.AppConfig;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn -q test -Dtest=AppStart` brings up the host stand-ins, starts the app through its
 * launcher intent as Android would, and prints what the launcher screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Host.setUp();
        Activity screen = Host.launch().get();
        try {
            Host.waitUntil(5000, () -> AppConfig.privacyLink != null); // the apps service has answered
        } catch (AssertionError e) {
            System.out.println("(no answer from the apps service)");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame to lay out what came
        System.out.println("Launcher screen " + screen.getClass().getName() + ": \"" + screen.getTitle() + "\"");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        String id = "";
        try {
            if (view.getId() != View.NO_ID) id = " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            // an id made at run time
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button || view.isClickable() ? "  button " : "  text   ")
                    + "\"" + ((TextView) view).getText() + "\"" + id);
        } else if (view instanceof ImageView && view.isClickable()) {
            System.out.println("  button [image]" + id
                    + (view.getContentDescription() == null ? "" : " \"" + view.getContentDescription() + "\""));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
