/*
 * Plays a video and exports a series of JPEG frames at an interval in seconds typed by the user.
 * Playback, the 100 ms seek-bar ticker and duration loading share one handler and one
 * MediaMetadataRetriever, which is released in onDestroy. When done is tapped, the interval text
 * is parsed and checked against the length stored in MyApplication.scaleRatio, and a valid value
 * starts ExtractSeriesTask. That task shows a blocking spinner and builds a timestamped output
 * pattern on the main thread, then passes the video, a rate string and the pattern to FfmpegRunner
 * on a worker thread. Finally it closes the spinner and opens ToolsActivity.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.activity.ToolsActivity;

import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.FfmpegRunner;
import renveno.android.mobile.total.videomaker.slideshow.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SnapSeriesActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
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
    private EditText intervalInput;
    private Handler handler = new Handler();
    private ProgressDialog progressDialog;
    /**
     * Seconds between frames. It is set from the input just before the task starts and read on the
     * worker thread.
     */
    private int snapInterval;
    /**
     * Written in onPreExecute and read in doInBackground, so it is always set before extraction
     * begins. The %d is not formatted by Java; it stays in the string passed to FfmpegRunner.
     */
    private String outputPath;
    /**
     * Posts itself again every 100 ms until removed, and resets the max each tick so it follows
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
     * Shared by the touch handler and the play button: odd counts play and even counts pause, so
     * either control flips the same state.
     */
    int clickCount = 0;

    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Dismissing can throw once the window is gone, and every failure is swallowed. The field is
     * nulled after a normal dismiss and in the Throwable branch.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        } catch (IllegalArgumentException ex) {

        } catch (Exception e) {
        } catch (Throwable t) {
            progressDialog = null;
        }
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
        intervalInput = (EditText) findViewById(R.id.editText1);

        // The default interval is 1 s. The length filter allows at most two characters, so typed
        // values run up to 99, and the selection places the cursor after the default digit.
        intervalInput.setText("1");
        int maxLength = 2;
        intervalInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        intervalInput.setSelection(1);
        // The duration must be loaded here, because onClick later checks the interval against
        // scaleRatio.
        loadVideoDuration();
        durationText.setText(String.valueOf(MediaUtils.formatDuration((long) (MyApplication.scaleRatio * 1000))));

        seekBar.setOnSeekBarChangeListener(this);

        // Each touch toggles between playing and paused
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                clickCount++;
                // When the reload flag is set, the URI is set again before toggling, and the flag
                // is cleared so this happens only once.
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
            // A null duration makes parseLong throw NumberFormatException, which is caught and
            // sets scaleRatio to 0, not the length of an earlier video, so no interval passes.
            long duration = Long.parseLong(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Dividing by 1000.0f keeps the fraction; for example, 8500 ms gives 8.5, which the
            // interval check compares against.
            MyApplication.scaleRatio = duration / 1000.0f;
        } catch (NumberFormatException | Resources.NotFoundException e) {
            MyApplication.scaleRatio = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 with RESULT_OK passes success back and closes this screen.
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
        // Back always opens ToolsActivity and finishes this screen.
        startActivity(new Intent(SnapSeriesActivity.this, ToolsActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDone:
                // matches("") is true only for empty text, so a missing value gets its own toast
                // before parsing.
                if (intervalInput.getText().toString().matches("")) {
                    Toast.makeText(getApplicationContext(), R.string.toast_enter_value, Toast.LENGTH_SHORT).show();
                } else {
                    // Two-digit text such as "05" parses to 5.
                    snapInterval = Integer.parseInt(intervalInput.getText().toString());
                    // The interval is at least 1 s and may not exceed the video length in seconds;
                    // for example with an 8.5 s video, 0 and 9 are rejected and 8 is accepted.
                    if ((MyApplication.scaleRatio < snapInterval) || snapInterval == 0 || intervalInput.getText().toString().matches("")) {
                        Toast.makeText(getApplicationContext(), R.string.toast_invalid, Toast.LENGTH_SHORT).show();
                    } else {
                        // Each valid tap starts a new task; the non-cancelable spinner it shows
                        // blocks further taps until it finishes.
                        new ExtractSeriesTask().execute();
                    }
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap_series);
        // The screen stays awake and full screen, which also covers the time the extraction runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        videoFileName = intent.getStringExtra("videofilename");
        position = intent.getIntExtra("position", 0);

        // The URI and file name must be set before initViews opens the retriever.
        videoUri = Uri.parse(videoFileName);
        initViews();
        setupBackButton();
    }

    /**
     * Progress changes are ignored; seeking happens only in onStopTrackingTouch.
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
        // release declares IOException, which is swallowed here.
        try { retriever.release(); } catch (java.io.IOException e) { }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ticker so it does not fight the user's drag.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        // Progress is in milliseconds, matching seekTo, because the ticker sets the max to the
        // duration.
        videoView.seekTo(seekBar.getProgress());
        scheduleProgressUpdate();
    }

    /**
     * Each call makes a new retriever. Runtime failures from setDataSource are swallowed, leaving
     * it possibly without a source.
     */
    public void initRetriever() {
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this.getApplicationContext(), Uri.parse(videoFileName));
        } catch (IllegalArgumentException | NullPointerException ex) {
        } catch (RuntimeException ex) {
        }
    }

    /**
     * The toast uses the application context, so it can still show after finish.
     */
    public void onSeriesDone() {
        startActivity(new Intent(getApplicationContext(), ToolsActivity.class));
        finish();
        Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_SHORT).show();
    }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a
     * worker. The task reads the activity's fields directly.
     */
    class ExtractSeriesTask extends AsyncTask<String, Integer, String> {

        /**
         * The rate is "1/" plus the interval, so 5 gives "1/5". outputPath has already been filled
         * in by onPreExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            // Extracts one frame every snapInterval seconds
            FfmpegRunner.extractFrames(
                    videoFileName,
                    "1/" + snapInterval,
                    outputPath
            );
            // The result is unused; completion alone triggers onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The spinner is closed before the screen is left.
            dismissProgress();
            onSeriesDone();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(SnapSeriesActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.pd_create_snap));
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it while frames are being extracted.
            progressDialog.setCancelable(false);

            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // Hour-minute-second then day-month-year, joined with dashes and an underscore, so the
            // name holds no colons or slashes.
            String timeStamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // Frames go under videoRootPath/VEditor/Images, and the timestamp keeps each series
            // apart from earlier ones.
            outputPath = MediaUtils.videoRootPath + "/VEditor/Images/SnapSeries_%d_" + timeStamp + ".jpg";

        }
    }
}
