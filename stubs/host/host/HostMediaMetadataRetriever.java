package host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Stands in for the device's media framework behind MediaMetadataRetriever: remembers the file a
 * data source names (a missing one is refused as on a device) and answers metadata with ffprobe and
 * frames with a picture ffmpeg extracts at that time.
 */
@Implements(MediaMetadataRetriever.class)
public class HostMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    private File file;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        file = Host.fileOf(null, Uri.fromFile(new File(path)));
    }

    @Implementation
    @Override
    protected void setDataSource(String path, Map<String, String> headers) {
        // The headers are ignored; only a local file is read.
        setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        file = Host.fileOf(context, uri);
    }

    @Implementation
    @Override
    protected String extractMetadata(int key) {
        if (file == null) return null;
        Host.Probe p = Host.probe(file);
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION: return p.durationMs < 0 ? null : "" + p.durationMs;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH: return p.video ? "" + p.width : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT: return p.video ? "" + p.height : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION: return p.video ? "" + p.rotation : null;
            case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO: return p.audio ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO: return p.video ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS: return "" + p.streams;
            case MediaMetadataRetriever.METADATA_KEY_BITRATE: return "" + p.bitrate;
            case MediaMetadataRetriever.METADATA_KEY_MIMETYPE: return MediaStoreHost.mimeOf(file.getName());
            default: return null;
        }
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        // The params are ignored, so any bitmap config they name is not applied.
        return getFrameAtTime(timeUs, option);
    }

    /** The frame at that time (the last one past the end), as a device decodes it. */
    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (file == null) throw new IllegalStateException("no data source");
        Host.Probe p = Host.probe(file);
        if (!p.video) return null;
        // The option is ignored, where the platform uses it to choose a sync or closest frame. For
        // example, -1 µs becomes 0 ms, the first frame, and 9,000,000 µs on a 5000 ms video is
        // held at 4900 ms.
        long ms = Math.max(0, Math.min(timeUs / 1000, p.durationMs - 100));
        try {
            File png = File.createTempFile("frame", ".png");
            Host.run("ffmpeg", "-v", "error", "-y", "-ss", ms / 1000.0 + "", "-i", file.getPath(), "-frames:v", "1", png.getPath());
            Bitmap frame = BitmapFactory.decodeFile(png.getPath());
            png.delete();
            return frame;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
