package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stands in for the device's camera and its camera app: FEATURE_CAMERA, an activity answering
 * ACTION_VIDEO_CAPTURE, and a recording (a real clip made by ffmpeg) written to the EXTRA_OUTPUT
 * the app passed, then delivered back to the app as RESULT_OK.
 */
public final class CameraHost {
    static final ComponentName CAMERA_APP = new ComponentName("host.camera", "host.camera.VideoCapture");

    static void install(Application app) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        pm.addActivityIfNotPresent(CAMERA_APP);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(CAMERA_APP, filter);
    }

    /** The user records a 3 s clip in the capture the activity started; returns the clip's URI. */
    public static Uri record(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null || !MediaStore.ACTION_VIDEO_CAPTURE.equals(started.intent.getAction()))
            throw new AssertionError("no video capture started: " + (started == null ? null : started.intent));
        shadowOf(activity).getNextStartedActivity(); // the camera app has run: not left for Host.next()
        // The clip is always the fixed 3 s, 320x240 test clip from Host.video. Capture extras
        // other than EXTRA_OUTPUT, such as EXTRA_DURATION_LIMIT, are never read.
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out == null) {
            out = Host.mediaUri(Host.video("DCIM/Camera/VID_" + System.currentTimeMillis() + ".mp4"));
        } else {
            try {
                File clip = Host.video(File.createTempFile("capture", ".mp4").getPath());
                try (InputStream in = new FileInputStream(clip); OutputStream os = activity.getContentResolver().openOutputStream(out)) {
                    os.write(Host.readAll(in));
                }
                clip.delete();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // The result is always RESULT_OK. On a device the user can back out of the camera, and the
        // app then gets RESULT_CANCELED.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(out));
        Host.idle();
        return out;
    }
}
