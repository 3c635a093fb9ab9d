package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import creative.tech.videoeditor.splash.parser.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Brings up what a device has and Robolectric lacks: mounted external storage, runtime permissions
 * granted, the MediaStore provider, MediaPlayer media (durations by ffprobe, for files, content and
 * android.resource URIs), the camera app and the apps/ads web service. Also makes test media with
 * ffmpeg, runs processes, probes files and waits on the main looper (PAUSED mode).
 */
public final class Host {
    /** External storage: one folder for the whole run (FileProvider keeps the first root it sees), emptied per test. */
    public static File storage;

    /** Call first in each test (@Before), before the app's screens start. */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            if (storage == null) storage = Files.createTempDirectory("storage").toFile();
            try (Stream<Path> files = Files.walk(storage.toPath())) {
                files.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(storage.toPath())).forEach(f -> f.toFile().delete());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath()); // DCIM, Music... under it, as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the app keeps the storage root it saw at its start (MyApplication.onCreate), before this mount
        renveno.android.mobile.total.videoeditor.cutter.MediaUtils.videoRootPath = storage.getAbsolutePath();
        // These are granted before any screen asks. On Android 6 or later they start denied, and
        // checkSelfPermission gives PERMISSION_DENIED until the user allows them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                String s = ReflectionHelpers.getField(source, "dataSource");
                // A preparation delay of 0 makes prepareAsync report prepared at once, where a
                // device's MediaPlayer takes time to open the media.
                return new ShadowMediaPlayer.MediaInfo((int) probe(fileOf(app, Uri.parse(s))).durationMs, 0);
            } catch (RuntimeException e) {
                return null; // unknown source: setDataSource fails as on a device
            }
        });
        CameraHost.install(app);
        // each test is a fresh app process on a device: a new Glide, with no loads in flight from an earlier test
        ReflectionHelpers.callStaticMethod(com.bumptech.glide.Glide.class, "tearDown");
        String base = ServiceHost.start();
        AppConfig.serviceUrl = base + "/service/";
        AppConfig.imagesUrl = base + "/images/";
        // a device keeps the last connectivity broadcast sticky: a receiver registered for it gets it at once
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A 320x240, 3 s video with a sine sound, under external storage. */
    public static File video(String path) {
        return video(path, 320, 240, 3);
    }

    public static File video(String path, int width, int height, int seconds) {
        return make(path, "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-t", "" + seconds, "-pix_fmt", "yuv420p");
    }

    /** A photo (jpg/png by the name) of the given size. */
    public static File photo(String path, int width, int height) {
        return make(path, "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height, "-frames:v", "1");
    }

    /** An audio file (mp3/aac/... by the name), a sine tone. */
    public static File audio(String path, int seconds) {
        return make(path, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds);
    }

    private static File make(String path, String... input) {
        File out = new File(path).isAbsolute() ? new File(path) : new File(storage, path);
        out.getParentFile().mkdirs();
        String[] cmd = Arrays.copyOf(new String[]{"ffmpeg", "-v", "error", "-y"}, 4 + input.length + 1);
        System.arraycopy(input, 0, cmd, 4, input.length);
        cmd[cmd.length - 1] = out.getPath();
        run(cmd);
        return out;
    }

    /** Runs a process; returns its output (stdout and stderr), throws when it exits non-zero. */
    public static String run(String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + "\n" + out);
            return out;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What ffprobe tells of a media file. */
    public static final class Probe {
        public long durationMs = -1, bitrate;
        public int width, height, rotation, streams;
        public boolean audio, video;
    }

    private static final Map<String, Probe> probes = new ConcurrentHashMap<>();

    public static Probe probe(File file) {
        if (!file.isFile()) throw new IllegalArgumentException("no file " + file);
        return probes.computeIfAbsent(file.getAbsolutePath() + ":" + file.lastModified() + ":" + file.length(), k -> {
            Probe p = new Probe();
            String type = "";
            for (String line : run("ffprobe", "-v", "error", "-show_entries",
                    "format=duration,bit_rate:stream=codec_type,width,height:stream_side_data=rotation",
                    "-of", "default=nw=1", file.getPath()).split("\n")) {
                String[] kv = line.trim().split("=", 2);
                if (kv.length < 2 || kv[1].equals("N/A")) continue;
                switch (kv[0]) {
                    case "codec_type": type = kv[1]; p.streams++; p.audio |= type.equals("audio"); p.video |= type.equals("video"); break;
                    case "width": if (type.equals("video") && p.width == 0) p.width = Integer.parseInt(kv[1]); break;
                    case "height": if (type.equals("video") && p.height == 0) p.height = Integer.parseInt(kv[1]); break;
                    case "rotation": p.rotation = (360 - Integer.parseInt(kv[1])) % 360; break;
                    case "duration": p.durationMs = Math.round(Double.parseDouble(kv[1]) * 1000); break;
                    case "bit_rate": p.bitrate = Long.parseLong(kv[1]); break;
                }
            }
            return p;
        });
    }

    /** The file a URI names: file paths as they are, content and android.resource URIs copied out. */
    static File fileOf(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            File f = new File(uri.getPath());
            if (!f.isFile()) throw new IllegalArgumentException("no file " + f);
            return f;
        }
        try (InputStream in = scheme.equals("android.resource")
                ? context.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()))
                : context.getContentResolver().openInputStream(uri)) {
            File f = File.createTempFile("source", "");
            f.deleteOnExit();
            try (OutputStream out = new FileOutputStream(f)) {
                out.write(readAll(in));
            }
            return f;
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("cannot open " + uri, e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The MediaStore row URI of a file under external storage (as a picker or share would hand it). */
    public static Uri mediaUri(File file) {
        return MediaStoreHost.uriOf(file);
    }

    /** The user allows the runtime permissions the activity asked for last. */
    public static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission is granted. On a device the user can deny some, and the
        // results then hold PERMISSION_DENIED for those.
        shadowOf(activity.getApplication()).grantPermissions(r.requestedPermissions);
        int[] granted = new int[r.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
        idle();
    }

    /** Starts the app through the manifest's launcher intent as Android does. */
    public static ActivityController<? extends Activity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        launch.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(classOf(info.name), launch).setup();
    }

    /** The screen the app started last, brought up as Android would (Robolectric only records the start). */
    public static Activity next() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity started");
        ComponentName cn = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
        return Robolectric.buildActivity(classOf(cn.getClassName()), intent).setup().get();
    }

    private static Class<? extends Activity> classOf(String name) {
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (30 s at most); its clock moves with real time. */
    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(30000, condition);
    }

    public static void waitUntil(long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
