/*
 * Plays a video chosen by the caller and saves the frame at the current playback position as an
 * image. onCreate reads the video string from the Intent and parses it into a URI. initViews then
 * wires up playback, the seek bar and the done button, and loads the duration through a
 * MediaMetadataRetriever that stays open until onDestroy. A runnable posted on the shared handler
 * reposts itself every 100 ms to keep the bar and the time labels in step; dragging the bar stops
 * that loop. Tapping done grabs the matching frame from the retriever, shows it in a dialog for
 * two seconds and passes it to MediaUtils.saveSnapshot.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.activity.ToolsActivity;

import renveno.android.mobile.total.videomaker.slideshow.MyApplication;

public class SnapActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    ImageButton playButton;
    ImageView tempImage, doneView;
    private String videoFileName;
    private int position;
    private MediaMetadataRetriever retriever;
    private Uri videoUri;
    private VideoView videoView;
    private SeekBar seekBar;
    private TextView timeText, durationText;
    private MediaUtils helper;
    private Handler handler = new Handler();
    private int currentPosition;
    /**
     * Runs on the main thread through handler and posts itself again, so once started it ticks
     * every 100 ms until removeCallbacks is called. The max is set on every tick, so it picks up
     * the duration once the player reports it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);

            durationText.setText("" + MediaUtils.formatDuration(videoView.getDuration()));
            timeText.setText("" + MediaUtils.formatDuration(videoView.getCurrentPosition()));
        }
    };
    /**
     * Shared by the touch handler and the play button, so a tap on either flips the same state: an
     * odd count means playing and an even count means paused. For example, the first tap gives 1
     * and plays, and the second gives 2 and pauses.
     */
    int clickCount = 0;

    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }

    void initViews() {
        videoView = (VideoView) findViewById(R.id.ivPreview);
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        seekBar = (SeekBar) findViewById(R.id.seekBarVideo);
        timeText = (TextView) findViewById(R.id.txtTime);
        durationText = (TextView) findViewById(R.id.txtDuration);
        tempImage = (ImageView) findViewById(R.id.tempImage);
        doneView = (ImageView) findViewById(R.id.btnDone);
        doneView.setOnClickListener(this);
        loadVideoDuration();
        // scaleRatio holds seconds, so it is turned back into milliseconds; for example 12.5 s
        // shows as 12500 ms. If loading the duration failed, 0 is shown.
        durationText.setText(String.valueOf(MediaUtils.formatDuration((long) (MyApplication.scaleRatio * 1000))));
        seekBar.setOnSeekBarChangeListener(this);

        // Each touch toggles between playing and paused
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                clickCount++;
                // When another screen has set the reload flag, the URI is set again before the
                // play or pause step. The flag is then cleared so this happens only once.
                if (EditorActivity.reloadVideo) {
                    tempImage.setVisibility(View.INVISIBLE);
                    videoView.setVideoURI(videoUri);
                    EditorActivity.reloadVideo = false;
                }

                if ((clickCount % 2) == 0) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.playbtn);
                } else {
                    startPlayback();
                    playButton.setVisibility(View.GONE);
                }
                return false;
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickCount++;
                // The URI is set while the blank picture still covers the video, that is before
                // the first play; a play after a pause goes on from where it stopped.
                if (tempImage.getVisibility() == View.VISIBLE) {
                    tempImage.setVisibility(View.INVISIBLE);
                    videoView.setVideoURI(videoUri);
                }
                EditorActivity.reloadVideo = false;
                if ((clickCount % 2) == 0) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.playbtn);
                } else {
                    startPlayback();
                    playButton.setVisibility(View.GONE);
                }
            }
        });

        helper = new MediaUtils();
    }

    public void setupBackButton() {
        ImageView btnBack = (ImageView) findViewById(R.id.imgicon);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    // Stores the video duration in seconds
    public void loadVideoDuration() {
        try {
            initRetriever();
            // Missing duration metadata yields null, and parseLong(null) throws
            // NumberFormatException. That is caught and sets scaleRatio to 0.
            long duration = Long.parseLong(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            MyApplication.scaleRatio = duration / 1000.0f;
        } catch (NumberFormatException | Resources.NotFoundException e) {
            MyApplication.scaleRatio = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 with RESULT_OK reports success to the caller and closes this
        // screen; every other result is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens ToolsActivity as a new screen and finishes this one, in place of the default
        // back behaviour.
        startActivity(new Intent(SnapActivity.this, ToolsActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDone:
                // saveSnapshot reads this field, so the position in milliseconds must be captured
                // before the call.
                currentPosition = videoView.getCurrentPosition();
                Log.e("currentPosition", "" + currentPosition);
                saveSnapshot();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap);
        // The screen stays awake and full screen while the video is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        videoFileName = intent.getStringExtra("videofilename");
        position = intent.getIntExtra("position", 0);

        // videoFileName and videoUri must be set before initViews, because initViews opens the
        // retriever from videoFileName.
        videoUri = Uri.parse(videoFileName);
        initViews();
        setupBackButton();
    }

    /**
     * Progress changes are ignored; the seek happens only when the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the self-reposting ticker stops with the screen
        handler.removeCallbacks(progressUpdater);
        // release declares IOException, which is swallowed so that closing the screen cannot fail
        // here.
        try { retriever.release(); } catch (java.io.IOException e) { }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ticker during a drag so it does not move the thumb back to the playing
        // position.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        // Progress is in milliseconds, because the ticker sets the max to the duration; seekTo
        // takes the same unit. The ticker restarts afterwards.
        videoView.seekTo(seekBar.getProgress());
        scheduleProgressUpdate();
    }

    /**
     * Each call creates a new retriever. Any RuntimeException from setDataSource is swallowed,
     * leaving the retriever created but possibly without a data source.
     */
    public void initRetriever() {
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this.getApplicationContext(), Uri.parse(videoFileName));
        } catch (IllegalArgumentException | NullPointerException ex) {
        } catch (RuntimeException ex) {
        }
    }

    public void saveSnapshot() {
        // getFrameAtTime expects microseconds
        Bitmap bmpSnapshot = retriever.getFrameAtTime(currentPosition * 1000L);
        // A null bitmap means no frame was returned for that time; an error toast is shown and
        // nothing is saved.
        if (bmpSnapshot == null) {
            Toast.makeText(this, R.string.error_something_goes_wrong, Toast.LENGTH_LONG).show();
        } else {

            MediaPlayer shutter = MediaPlayer.create(this, R.raw.screen);
            // The shutter player releases itself when the sound ends, so no field holds it.
            shutter.setOnCompletionListener(MediaPlayer::release);
            shutter.start();

            // A translucent full-screen dialog with dimming cleared shows the frame over the
            // screen.
            final Dialog dialog = new Dialog(SnapActivity.this,
                    android.R.style.Theme_Translucent);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_snapshot);
            // Not cancelable, so only the timed dismiss below closes it.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.setLayout(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ImageView imgSnapshot = dialog.findViewById(R.id.imgSnapshot);
            imgSnapshot.setImageBitmap(bmpSnapshot);
            dialog.show();

            // Saving runs on the main thread, after the dialog is shown.
            MediaUtils.saveSnapshot(bmpSnapshot);
            Toast.makeText(this, R.string.toast_capture_snapshot, Toast.LENGTH_SHORT).show();
            // A new Handler made here on the main thread dismisses the preview 2000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 2000);
        }
    }
}
