package host;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Stands in for the device's video playback behind VideoView: a video that is set prepares on the
 * main looper as on a device (its duration from ffprobe, OnPrepared with a prepared MediaPlayer),
 * or reports OnError when it cannot be opened.
 */
@Implements(VideoView.class)
public class HostVideoView extends ShadowVideoView {

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        prepare(Uri.parse(path));
    }

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        prepare(uri);
    }

    private void prepare(Uri uri) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(RuntimeEnvironment.getApplication(), uri);
                player.prepare();
            } catch (Exception e) {
                if (getOnErrorListener() != null) getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            }
            setDuration(player.getDuration());
            if (getOnPreparedListener() != null) getOnPreparedListener().onPrepared(player);
        });
    }
}
