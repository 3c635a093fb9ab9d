/*
 * Builds the timeline from its layout and hooks the video view to it. When the player is prepared,
 * it records the player, sizes the video area to the picture and rebuilds the range bar for the
 * real length, and taps on the video area toggle playback. Most of its state is static, so other
 * screens reach the current video view, player and displayed size without a reference to this
 * view, and each new instance resets them. setMaxDuration must come before setVideoURI, since
 * setVideoURI builds the first bar from that length.
 */
package renveno.android.mobile.total.videoeditor.cutter.trimvideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;
import renveno.android.mobile.total.videoeditor.cutter.cropper.CropImageView;
import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.RangeSeekBar;

/**
 * Timeline of the editor screens: the video (tap to play or pause) and a range bar. The chosen
 * range goes to MediaUtils: rangeStart = start, rangeEnd = end, rangeDuration = length, all in
 * seconds. It is the whole video at first (setMaxDuration's length, then the player's once the
 * video is prepared) and follows the bar after that.
 */
public class K4LVideoTrimmer extends FrameLayout {

    /**
     * Static and replaced by each new timeline, so it always refers to the newest one created.
     */
    public static VideoView videoView;
    /** The prepared player of the video on screen; null until it is prepared. */
    public static MediaPlayer player;
    /** On-screen size of the displayed video, which the crop view and overlays cover. */
    public static int referenceWidth, referenceHeight;

    private final View surfaceLayout;
    private final CropImageView cropImage;
    private final TextView timeText;
    private final ViewGroup rangeBarLayout;
    private float maxDuration;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.k4l_video_trimmer, this, true);
        surfaceLayout = findViewById(R.id.layout_surface_view);
        videoView = (VideoView) findViewById(R.id.video_loader);
        cropImage = (CropImageView) findViewById(R.id.CropImage);
        timeText = (TextView) findViewById(R.id.textTimeSelection);
        rangeBarLayout = (ViewGroup) findViewById(R.id.layoutRangeBar);
        // Clears what a previous timeline left, so player stays null until this video is prepared.
        player = null;
        referenceWidth = 0;
        referenceHeight = 0;

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
                fitVideo(mp.getVideoWidth(), mp.getVideoHeight());
                // getDuration is in milliseconds: 95500 gives a bar of 95.5 s, which replaces the
                // bar built from setMaxDuration.
                showRange(videoView.getDuration() / 1000f);
            }
        });
        surfaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
    }

    /** Length of the video in seconds, as the caller knows it before the player does. */
    public void setMaxDuration(float seconds) {
        maxDuration = seconds;
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
        // If setMaxDuration was not called, the bar is 0..0 until the player is prepared.
        showRange(maxDuration);
    }

    public void setVideoInformationVisibility(boolean visible) {
        timeText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCropImageVisibility(boolean visible) {
        cropImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void pauseVideo() {
        videoView.pause();
    }

    /** Plays or pauses the prepared player; a tap before the video is prepared does nothing. */
    public void togglePlayPause() {
        if (player == null)
            return;
        if (player.isPlaying())
            player.pause();
        else
            player.start();
    }

    /** Shrinks the video area to the video's aspect ratio inside the space the timeline has. */
    private void fitVideo(int videoWidth, int videoHeight) {
        View frame = (View) surfaceLayout.getParent();
        ViewGroup.LayoutParams params = surfaceLayout.getLayoutParams();
        // Starts from the parent's full size, which stays in use when the video reports no size.
        params.width = frame.getWidth();
        params.height = frame.getHeight();
        if (videoWidth > 0 && videoHeight > 0) {
            // The smaller ratio makes the video fit both ways: a 1920x1080 video in a 1080x1200
            // frame uses 0.5625 and gets 1080x607.
            float scale = Math.min((float) frame.getWidth() / videoWidth, (float) frame.getHeight() / videoHeight);
            params.width = (int) (videoWidth * scale);
            params.height = (int) (videoHeight * scale);
        }
        surfaceLayout.setLayoutParams(params);
        // Stored as the truncated pixel size that was actually set on the layout.
        referenceWidth = params.width;
        referenceHeight = params.height;
    }

    /** A new bar over 0..seconds with the whole video selected. */
    private void showRange(float seconds) {
        RangeSeekBar<Float> rangeBar = new RangeSeekBar<Float>(0f, seconds, getContext());
        rangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {
                publishRange(minValue, maxValue);
                // Seeks to the new start in milliseconds, 12.5 s to 12500, even when only the end
                // thumb moved.
                videoView.seekTo((int) (minValue * 1000));
            }
        });
        // Only one bar is kept: the old bar and its listener are dropped.
        rangeBarLayout.removeAllViews();
        rangeBarLayout.addView(rangeBar);
        publishRange(0f, seconds);
    }

    private void publishRange(float start, float end) {
        MediaUtils.rangeStart = start;
        MediaUtils.rangeEnd = end;
        // Example: 12.5 to 40 s gives a duration of 27.5 s and a label of the two times formatted
        // from 12500 and 40000 ms.
        MediaUtils.rangeDuration = end - start;
        timeText.setText(MediaUtils.formatDuration((long) (start * 1000)) + " - "
                + MediaUtils.formatDuration((long) (end * 1000)));
    }
}
