package host;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the device's video playback behind VideoView: a video that is set prepares on the
 * main looper once the view is attached and laid out, as on a device (its duration and frame size
 * from ffprobe, OnPrepared with a prepared MediaPlayer), or reports OnError when it cannot be opened.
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

    @RealObject
    private VideoView video;

    /** As on a device, the player opens once the view has its surface: attached and laid out. */
    private void prepare(Uri uri) {
        seekTo(0); // a video set anew opens at its start
        video.post(() -> {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(RuntimeEnvironment.getApplication(), uri);
                player.prepare();
            } catch (Exception e) {
                // Without a listener the error is dropped silently, where the platform VideoView
                // shows a can't-play dialog.
                if (getOnErrorListener() != null) getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            }
            setDuration(player.getDuration());
            Host.Probe size = Host.probe(Host.fileOf(RuntimeEnvironment.getApplication(), uri)); // the player knows the frame size
            ReflectionHelpers.setField(Shadow.extract(player), "videoWidth", size.width);
            ReflectionHelpers.setField(Shadow.extract(player), "videoHeight", size.height);
            if (getOnPreparedListener() != null) getOnPreparedListener().onPrepared(player);
        });
    }
}
