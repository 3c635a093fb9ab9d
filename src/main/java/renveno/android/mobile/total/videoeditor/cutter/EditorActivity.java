/*
 * Plays the selected video with a play/pause control and a seek bar, shows a grid of editing
 * tools, and either hands the video path to another activity or runs the job here. onCreate gates
 * everything on storage permission. loadVideo then works out the path from the launching intent,
 * and initViews reads the duration into MyApplication.scaleRatio, resets MediaUtils range fields
 * and starts a background task that installs the ffmpeg binary. Split, image-series and
 * format-conversion jobs each run as an AsyncTask: onPreExecute shows a progress dialog and builds
 * outputPath, doInBackground calls FfmpegRunner, and onPostExecute dismisses the dialog and
 * returns to MainActivity. Single snapshots come straight from a MediaMetadataRetriever, and clip
 * length and output folder live in static fields of MediaUtils and MyApplication that this screen
 * both sets and reads.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videomaker.slideshow.MyApplication;
import renveno.android.mobile.total.videoeditor.cutter.adapters.ToolListAdapter;
import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.AssetCopier;
import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.FfmpegRunner;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as its own listener for grid taps (onItemClick) and seek-bar drags (the three SeekBar
 * callbacks).
 */
public class EditorActivity extends android.support.v7.app.AppCompatActivity
        implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set true once loadVideo has put a thumbnail in tempImageView. The first tap or play click
     * then hides the thumbnail, gives the VideoView its URI and clears the flag. It is static, so
     * its value is shared by every instance of this activity.
     */
    public static boolean reloadVideo = false;
    private VideoView videoView;
    ImageButton playButton;
    private SeekBar seekBar;
    private TextView timeText;
    private TextView durationText;
    ToolListAdapter gridAdapter;
    GridView optionsGrid;
    ImageView tempImageView;
    Uri videoUri;
    /**
     * Each job's onPreExecute rebuilds outputPath on the main thread and that job's doInBackground
     * reads it, so the path is fixed before background work starts. outputExtension keeps the
     * convert dialog's choice with its leading dot.
     */
    String videoPath, outputPath, outputExtension, premiumStatus;
    /**
     * Created by initMetadataRetriever, used for the duration and for captureSnapshot frames, and
     * released in onDestroy.
     */
    MediaMetadataRetriever metadataRetriever;
    private MediaUtils timeFormatter;

    /**
     * snapshotTime is in milliseconds. snapInterval is the number of seconds between the images of a
     * series.
     */
    int snapshotTime, snapInterval;

    ProgressDialog progressDialog;

    Spinner splitSpinner;
    /**
     * segmentLength is in seconds, derived from scaleRatio.
     */
    int splitCount;
    float segmentLength;
    SharedPreferences prefs;

    View rootView;
    /**
     * Sent with the permission request and matched in onRequestPermissionsResult to tell this
     * request's answer from others.
     */
    int permissionRequestCode = 201;
    /**
     * The video touch listener and the play button share this counter, so both advance the same
     * parity. It is incremented before it is tested, so the first input gives 1 and plays.
     */
    int toggleCount = 0;


    /**
     * Entry 0 is both the asset name to open and the file name under the app's data folder.
     */
    public String[] ffmpegAssets = {"ffmpeg"};

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread and may touch views.
     */
    private Handler handler = new Handler();

    /**
     * Dismisses the progress dialog if it is showing and clears the field. Exceptions are
     * swallowed so it can be called from onDestroy and from job callbacks without crashing. After
     * a failure, only the Throwable branch clears the field.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        } catch (IllegalArgumentException e) {

        } catch (Exception e) {

        } catch (Throwable e) {
            progressDialog = null;

        }
    }

    /**
     * Asks for write and read storage together. The answer arrives in onRequestPermissionsResult
     * with permissionRequestCode, and loadVideo runs from there.
     */
    @TargetApi(16)
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, this.permissionRequestCode);
    }

    /**
     * Needs videoPath to be set already, since it parses it into videoUri and extractDuration
     * reads it. This is why loadVideo resolves the path first.
     */
    private void initViews() {

        this.videoView = (VideoView) findViewById(R.id.ivPreview);
        this.playButton = (ImageButton) findViewById(R.id.btnPlay);
        this.seekBar = (SeekBar) findViewById(R.id.seekBarVideo);
        this.timeText = (TextView) findViewById(R.id.txtTime);
        this.durationText = (TextView) findViewById(R.id.txtDuration);
        this.optionsGrid = (GridView) findViewById(R.id.gvDrawable);
        this.tempImageView = (ImageView) findViewById(R.id.tempImage);

        this.videoUri = Uri.parse(this.videoPath);
        this.gridAdapter = new ToolListAdapter(this);
        extractDuration();

        // Shows the metadata length before any playback. Once playback starts, progressUpdater
        // overwrites it with the VideoView's own duration on every tick.
        this.durationText.setText(String.valueOf(MediaUtils.formatDuration((long) (MyApplication.scaleRatio * 1000.0f))));
        this.seekBar.setOnSeekBarChangeListener(this);

        this.videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Odd taps start playback, even taps pause it
                toggleCount++;
                // The VideoView gets its URI only on this first interaction; until then only the
                // Glide thumbnail is shown.
                if (reloadVideo) {
                    tempImageView.setVisibility(View.INVISIBLE);
                    videoView.setVideoURI(videoUri);
                    reloadVideo = false;
                }

                if (toggleCount % 2 == 0) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.playbtn);
                } else {
                    startPlayback();
                    playButton.setVisibility(View.GONE);
                }
                // A touch listener is called for each MotionEvent, not once per tap, and each call
                // advances toggleCount. Returning false lets the VideoView handle the event as
                // well.
                return false;
            }
        });

        // Same toggle as the touch listener, on the same counter. After a pause the button is
        // shown with the play drawable; while playing it is hidden.
        this.playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                toggleCount++;
                if (reloadVideo) {
                    tempImageView.setVisibility(View.INVISIBLE);
                    videoView.setVideoURI(videoUri);
                    reloadVideo = false;
                }

                if (toggleCount % 2 == 0) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.playbtn);
                } else {
                    startPlayback();
                    playButton.setVisibility(View.GONE);
                }

            }
        });

        this.optionsGrid.setOnItemClickListener(this);
        this.timeFormatter = new MediaUtils();

        // These range fields are static, so without this reset to zero, values from an earlier
        // edit would still be set for this video.
        MediaUtils.rangeStart = 0F;
        MediaUtils.rangeEnd = 0F;
        MediaUtils.rangeDuration = 0F;

        // Runs installFfmpeg on a worker thread each time the views are set up.
        new FfmpegSetupTask().execute(new String[0]);
    }


    /**
     * Each call starts the VideoView and posts progressUpdater once more; the runnable then keeps
     * reposting itself.
     */
    private void startPlayback() {
        this.videoView.start();
        schedulePositionUpdates();
    }

    private void schedulePositionUpdates() {
        this.handler.postDelayed(this.progressUpdater, 100);
    }

    /**
     * Every 100 ms, copies the playback position into the seek bar and the time labels, then
     * reposts itself. The seek bar's max is the video duration, so its progress is in
     * milliseconds, which onStopTrackingTouch passes straight to seekTo. The loop keeps running
     * while paused. Only the seek-bar tracking callbacks and onDestroy remove it.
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
     * Sets the output root to external storage, creates the output folders, works out videoPath
     * from the intent, then builds the views and tool grid. It is only called once storage access
     * is available.
     */
    void loadVideo() {
        MediaUtils.videoRootPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).toString();
        // The jobs below write into these folders, and ffmpeg does not create them.
        MediaUtils.createFolder("VEditor/Videos");
        MediaUtils.createFolder("VEditor/Images");
        Intent callingIntent = getIntent();
        Bundle extras = callingIntent.getExtras();

        // Any intent other than a share carries the file path in the videofilename extra, the same
        // key this screen passes on to the tool activities.
        if (!"android.intent.action.SEND".equals(callingIntent.getAction())) {
            this.videoPath = callingIntent.getStringExtra("videofilename");
            Log.i("jj", "initpermission: " + this.videoPath);
        } else if (extras.containsKey("android.intent.extra.STREAM")) {
            Uri sharedFileUri = callingIntent.getParcelableExtra("android.intent.extra.STREAM");
            if (sharedFileUri != null) {
                String[] filePathColumn = new String[]{"_data"};
                Cursor cursor = getContentResolver().query(sharedFileUri, filePathColumn, null, null, null);
                if (cursor == null) {
                    this.videoPath = sharedFileUri.getPath();
                } else if (cursor.moveToFirst()) {
                    try {
                        this.videoPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    } catch (IllegalStateException e) {
                        this.videoPath = sharedFileUri.getPath();
                    }
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        }
        // Must come after the path lookup, since initViews and the Glide load below both use
        // videoPath.
        initViews();
        setupBackButton();
        // The thumbnail covers the VideoView until the first tap; reloadVideo records that it
        // still has to be swapped out.
        Glide.with(getApplicationContext()).load(this.videoPath).centerCrop().into(this.tempImageView);
        reloadVideo = true;

        // Fits as many 80 dp columns as the screen width in pixels allows. Example: 1080 px at
        // density 3.0 gives 1080 / 240 = 4.5, truncated to 4 columns. A count above 6 is set to 5.
        float dpiDensity = this.getResources().getDisplayMetrics().density;
        float gridWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        int numberOfColumns = (int) (gridWidth / (dpiDensity * 80.0f));
        if (numberOfColumns > 6)
            numberOfColumns = 5;
        this.optionsGrid.setNumColumns(numberOfColumns);
        this.optionsGrid.setAdapter(this.gridAdapter);

        MediaUtils.videoDirectory = "";
    }

    /**
     * Called from initViews. The series and split dialogs later read scaleRatio, and so does the
     * initial duration label.
     */
    public void extractDuration() {
        try {
            initMetadataRetriever();
            // The metadata value is divided by 1000 here and multiplied back by 1000 before
            // formatDuration, which is also fed VideoView millisecond positions, so scaleRatio
            // holds seconds. Example: "12500" gives 12.5. A missing value makes parseLong throw,
            // and scaleRatio is then 0, not the length of an earlier video.
            MyApplication.scaleRatio = Long.parseLong(this.metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0f;

        } catch (NumberFormatException | Resources.NotFoundException e) {
            MyApplication.scaleRatio = 0;

        }
    }

    /**
     * Opens a new retriever on videoPath. Exceptions from setDataSource are swallowed, which
     * leaves the field holding a retriever with no source, so callers have to cope with missing
     * metadata.
     */
    public void initMetadataRetriever() {
        try {
            this.metadataRetriever = new MediaMetadataRetriever();
            this.metadataRetriever.setDataSource(getApplicationContext(), Uri.parse(this.videoPath));

        } catch (IllegalArgumentException | NullPointerException e) {
        } catch (RuntimeException e) {
        }
    }


    /**
     * MediaUtils.editorOpened picks the target. When it is set, the user goes to MainActivity
     * through returnToMain, which also shows the done toast; otherwise the gallery opens. Both
     * paths finish this activity.
     */
    @Override
    public void onBackPressed() {
        if (MediaUtils.editorOpened) {
            returnToMain();
        } else {
            startActivity(new Intent(getApplicationContext(), GallaryActivity.class));
            finish();
        }
    }


    /**
     * Keeps the screen on and runs full screen. Below API 23, storage access is granted at
     * install, so the video loads at once. From API 23 on, both permissions must already be held;
     * otherwise they are requested and loading waits for the answer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.premiumStatus = this.prefs.getString("AppPremiumAddremove", "");
        this.rootView = findViewById(R.id.editor_activity);

        if (Build.VERSION.SDK_INT < 23) {
            loadVideo();
        } else if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            loadVideo();
        } else {
            requestStoragePermission();
        }
    }


    /**
     * Dismisses the progress dialog so its window does not outlive the activity, stops the
     * position loop so it no longer touches these views, and releases the retriever.
     */
    @Override
    protected void onDestroy() {
        dismissProgress();
        this.handler.removeCallbacks(this.progressUpdater);
        if (this.metadataRetriever != null) {
            try { this.metadataRetriever.release(); } catch (IOException e) { }
        }
        super.onDestroy();
    }


    /**
     * position is the grid index. Indexes 0, 1, 5 and 9 open Mp3Activity, and 3 and 4 open
     * FastMotionActivity, each with the index as the position extra so one screen can serve
     * several tools. Index 2 opens CropActivity and 11 opens TouchDragActivity, and each of these
     * launches finishes this activity. Indexes 6, 7, 8 and 10 stay here.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent options;
        if (position == 0) {
            options = new Intent(this, Mp3Activity.class);
            options.putExtra("videofilename", this.videoPath);
            options.putExtra("position", position);
            startActivity(options);
            finish();
        } else if (position == 1) {
            options = new Intent(this, Mp3Activity.class);
            options.putExtra("videofilename", this.videoPath);
            options.putExtra("position", position);
            startActivity(options);
            finish();
        } else if (position == 2) {
            options = new Intent(this, CropActivity.class);
            options.putExtra("videofilename", this.videoPath);
            startActivity(options);
            finish();
        } else if (position == 3) {
            options = new Intent(this, FastMotionActivity.class);
            options.putExtra("videofilename", this.videoPath);
            options.putExtra("position", position);
            startActivity(options);
            finish();
        } else if (position == 4) {
            options = new Intent(this, FastMotionActivity.class);
            options.putExtra("videofilename", this.videoPath);
            options.putExtra("position", position);
            startActivity(options);
            finish();
        } else if (position == 5) {
            options = new Intent(this, Mp3Activity.class);
            options.putExtra("videofilename", this.videoPath);
            options.putExtra("position", position);
            startActivity(options);
            finish();
        } else if (position == 6) {
            showConvertDialog();
        } else if (position == 7) {
            // Playback position in milliseconds. captureSnapshot multiplies it by 1000 because
            // getFrameAtTime takes microseconds, so 2500 ms becomes 2,500,000 µs.
            this.snapshotTime = this.videoView.getCurrentPosition();
            Log.e("currentPosition", "" + this.snapshotTime);
            captureSnapshot();
        } else if (position == 8) {
            showSeriesDialog();
        } else if (position == 9) {
            options = new Intent(this, Mp3Activity.class);
            options.putExtra("videofilename", this.videoPath);
            options.putExtra("position", position);
            startActivity(options);
            finish();
        } else if (position == 10) {
            showSplitDialog();
        } else if (position == 11) {
            options = new Intent(this, TouchDragActivity.class);
            options.putExtra("position", position);
            options.putExtra("videofilename", this.videoPath);
            startActivity(options);
            finish();
        }
    }

    /**
     * Left empty because the position is applied only when the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }


    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes get the default handling. loadVideo is called only when two results
        // come back and the first, write access, is granted; otherwise a snackbar reports the
        // refusal.
        if (requestCode != this.permissionRequestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadVideo();
        } else {
            Snackbar.make(this.rootView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops the position loop during a drag so it does not pull the thumb back to the playing
     * position.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.handler.removeCallbacks(this.progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing the updater first leaves a single pending one once the new post is made.
        this.handler.removeCallbacks(this.progressUpdater);
        this.videoView.seekTo(this.seekBar.getProgress());
        schedulePositionUpdates();
    }

    /**
     * Asks for the seconds between images of a series. The field starts at 1 with the cursor after
     * it and accepts at most two characters. On a valid value, SnapshotTask passes "1/" plus the
     * interval to FfmpegRunner.extractFrames, so 5 becomes "1/5".
     */
    public void showSeriesDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        android.view.LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_imageseries, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText1);
        editText.setText("1");
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        editText.setSelection(1);
        ((Button) view.findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects an empty field before parseInt, which would otherwise throw on it.
                if (editText.getText().toString().matches("")) {
                    Toast.makeText(EditorActivity.this.getApplicationContext(), R.string.toast_enter_value, Toast.LENGTH_SHORT).show();
                    return;
                }
                EditorActivity.this.snapInterval = Integer.parseInt(editText.getText().toString());
                // The interval may not exceed the clip's length in seconds. Example: a 12.5 s clip
                // rejects 13 or more. The length filter already caps input at two digits.
                if ((MyApplication.scaleRatio < EditorActivity.this.snapInterval) || editText.getText().toString().matches("")) {
                    Toast.makeText(EditorActivity.this.getApplicationContext(), R.string.toast_invalid, Toast.LENGTH_SHORT).show();
                } else {
                    new SnapshotTask().execute(new String[0]);
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Shows the clip length in whole seconds and offers 2 to 10 parts; the choice goes into
     * splitCount.
     */
    public void showSplitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        android.view.LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_split, null);
        this.splitSpinner = (Spinner) view.findViewById(R.id.spinnersplit);
        String[] numberlist = new String[]{"2", "3", "4", "5", "6", "7", "8", "9", "10"};
        Button okButton = (Button) view.findViewById(R.id.btnokk2);
        TextView txtTimetotal = (TextView) view.findViewById(R.id.txtTimetotal);
        txtTimetotal.setText(getResources().getString(R.string.dia_totle_time_insec) + ((int) MyApplication.scaleRatio));
        ArrayAdapter<String> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, numberlist);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.splitSpinner.setAdapter(adapter);
        this.splitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives 2 parts and position 8 gives 10.
                if (position == 0) {
                    EditorActivity.this.splitCount = 2;
                } else if (position == 1) {
                    EditorActivity.this.splitCount = 3;
                } else if (position == 2) {
                    EditorActivity.this.splitCount = 4;
                } else if (position == 3) {
                    EditorActivity.this.splitCount = 5;
                } else if (position == 4) {
                    EditorActivity.this.splitCount = 6;
                } else if (position == 5) {
                    EditorActivity.this.splitCount = 7;
                } else if (position == 6) {
                    EditorActivity.this.splitCount = 8;
                } else if (position == 7) {
                    EditorActivity.this.splitCount = 9;
                } else if (position == 8) {
                    EditorActivity.this.splitCount = 10;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                EditorActivity.this.splitCount = 2;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seconds per part. Example: scaleRatio 25.6 with splitCount 4 gives 6.4.
                EditorActivity.this.segmentLength = MyApplication.scaleRatio / EditorActivity.this.splitCount;

                // The job runs only when the whole-second length is greater than the part length.
                // Example: 25.6 s in 4 parts gives 6.4, and 25 > 6.4, so SplitTask starts. A 0.8 s
                // clip in 2 parts gives 0.4, and (int) 0.8 is 0, so the first branch runs and the
                // dialog stays open.
                if ((int) MyApplication.scaleRatio <= EditorActivity.this.segmentLength) {
                    MediaUtils.durationMs = (int) (MyApplication.scaleRatio / EditorActivity.this.segmentLength);
                } else {
                    new SplitTask().execute(new String[0]);
                    dialog.dismiss();
                }

            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * Runs FfmpegRunner.splitVideo with the part length in seconds. onPreExecute runs on the main
     * thread and sets outputPath before doInBackground starts on a worker thread. onPostExecute
     * then dismisses the dialog and returns to MainActivity.
     */
    class SplitTask extends AsyncTask {

        protected String splitVideo(String... params) {
            FfmpegRunner.splitVideo(EditorActivity.this.videoPath, EditorActivity.this.segmentLength, EditorActivity.this.outputPath);
            return null;
        }

        /**
         * Reached only through onPostExecute, so it runs on the main thread.
         */
        protected void onFinished(String result) {
            super.onPostExecute(result);
            EditorActivity.this.dismissProgress();
            EditorActivity.this.returnToMain();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return splitVideo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onFinished((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            EditorActivity.this.progressDialog = new ProgressDialog(EditorActivity.this);
            EditorActivity.this.progressDialog.setMessage(EditorActivity.this.getResources().getString(R.string.pd_create_video));
            EditorActivity.this.progressDialog.setIndeterminate(true);
            EditorActivity.this.progressDialog.setCancelable(false);
            EditorActivity.this.progressDialog.getWindow().setGravity(Gravity.CENTER);
            EditorActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            EditorActivity.this.progressDialog.show();
            // File names carry a timestamp down to the second. The %d is passed to FfmpegRunner as
            // written, since String.format is not applied here.
            EditorActivity.this.outputPath = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            EditorActivity.this.outputPath = MediaUtils.videoRootPath + "/VEditor/Videos/VidSeries_%d_" + EditorActivity.this.outputPath + ".mp4";
        }
    }

    /**
     * Same flow as SplitTask, extracting a series of images, one every snapInterval seconds, into
     * the Images folder.
     */
    class SnapshotTask extends AsyncTask {

        protected String createSnapshots(String... params) {
            FfmpegRunner.extractFrames(EditorActivity.this.videoPath, "1/" + EditorActivity.this.snapInterval, EditorActivity.this.outputPath);
            return null;
        }

        protected void onFinished(String result) {
            super.onPostExecute(result);
            EditorActivity.this.dismissProgress();
            EditorActivity.this.returnToMain();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return createSnapshots((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onFinished((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            EditorActivity.this.progressDialog = new ProgressDialog(EditorActivity.this);
            EditorActivity.this.progressDialog.setMessage(EditorActivity.this.getResources().getString(R.string.pd_create_snap));
            EditorActivity.this.progressDialog.setIndeterminate(true);
            EditorActivity.this.progressDialog.setCancelable(false);
            EditorActivity.this.progressDialog.getWindow().setGravity(Gravity.CENTER);
            EditorActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            EditorActivity.this.progressDialog.show();
            EditorActivity.this.outputPath = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            EditorActivity.this.outputPath = MediaUtils.videoRootPath + "/VEditor/Images/SnapSeries_%d_" + EditorActivity.this.outputPath + ".jpg";
        }
    }

    /**
     * Picks the target container from four extensions, using .avi when no choice was reported. A
     * choice that already appears in videoPath is refused: for /clip.mp4 with .mp4, a toast shows
     * and no job starts. The dialog closes in both cases.
     */
    public void showConvertDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View convertDialogView = getLayoutInflater().inflate(R.layout.dialog_conver, null);

        final String[] formats = new String[]{"avi", "mp4", "mkv", "vob"};
        Spinner convertSpinner = (Spinner) convertDialogView.findViewById(R.id.spinnerFormat);
        ArrayAdapter<String> formatAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, formats);
        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        convertSpinner.setAdapter(formatAdapter);
        convertSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions follow the order of formats, so position 1 gives ".mp4".
                EditorActivity.this.outputExtension = "." + formats[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                EditorActivity.this.outputExtension = ".avi";
            }
        });
        ((Button) convertDialogView.findViewById(R.id.btnDone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EditorActivity.this.outputExtension == null) {
                    EditorActivity.this.outputExtension = ".avi";
                }
                System.out.println(EditorActivity.this.outputExtension);
                if (EditorActivity.this.videoPath.contains(EditorActivity.this.outputExtension)) {
                    Toast.makeText(EditorActivity.this.getApplicationContext(), R.string.error_dia_format, Toast.LENGTH_SHORT).show();
                } else {
                    new ConvertTask().execute(new String[0]);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(convertDialogView);
        dialog.show();
    }

    /**
     * Runs FfmpegRunner.transcodeH264 from videoPath to outputPath, with the same progress dialog
     * and return to MainActivity as the other jobs.
     */
    class ConvertTask extends AsyncTask {

        protected String convertVideo(String... params) {
            FfmpegRunner.transcodeH264(EditorActivity.this.videoPath, EditorActivity.this.outputPath);
            return null;
        }

        protected void onFinished(String result) {
            super.onPostExecute(result);
            EditorActivity.this.dismissProgress();
            EditorActivity.this.returnToMain();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return convertVideo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onFinished((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            EditorActivity.this.progressDialog = new ProgressDialog(EditorActivity.this);
            EditorActivity.this.progressDialog.setMessage(EditorActivity.this.getResources().getString(R.string.pd_converting));
            EditorActivity.this.progressDialog.setIndeterminate(true);
            EditorActivity.this.progressDialog.setCancelable(false);
            EditorActivity.this.progressDialog.getWindow().setGravity(Gravity.CENTER);
            EditorActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            EditorActivity.this.progressDialog.show();
            EditorActivity.this.outputPath = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // The chosen extension ends the name: VidFormat_, then the timestamp, then for example
            // ".mkv".
            EditorActivity.this.outputPath = MediaUtils.videoRootPath + "/VEditor/Videos/VidFormat_" + EditorActivity.this.outputPath + EditorActivity.this.outputExtension;
        }
    }

    /**
     * Grabs the frame at snapshotTime. A null frame shows an error toast and nothing is saved.
     * Otherwise a shutter sound plays and the frame is shown in a full-screen, undimmed dialog.
     * The frame is saved through MediaUtils.saveSnapshot and the dialog closes after one second.
     */
    public void captureSnapshot() {
        Bitmap bitmap = this.metadataRetriever.getFrameAtTime(this.snapshotTime * 1000L);
        if (bitmap == null) {
            Toast.makeText(this, R.string.error_something_goes_wrong, Toast.LENGTH_LONG).show();
        } else {
            MediaPlayer shutter = MediaPlayer.create(this, R.raw.screen);
            // Releases each shutter player once its sound ends, so repeated captures do not keep
            // players open.
            shutter.setOnCompletionListener(MediaPlayer::release);
            shutter.start();
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_snapshot);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ((ImageView) dialog.findViewById(R.id.imgSnapshot)).setImageBitmap(bitmap);
            dialog.show();
            MediaUtils.saveSnapshot(bitmap);
            Toast.makeText(this, R.string.toast_capture_snapshot, Toast.LENGTH_SHORT).show();
            // The dialog cannot be cancelled, so this delayed dismiss is what closes it after 1000
            // ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 1000);
        }
    }

    /**
     * Runs installFfmpeg on a worker thread and returns null. It defines no onPreExecute or
     * onPostExecute, so no progress is shown.
     */
    class FfmpegSetupTask extends AsyncTask {


        protected String installBinary(String... params) {
            EditorActivity.this.installFfmpeg();
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return installBinary((String[]) params);
        }

    }

    // Copies the bundled ffmpeg binary into app storage and makes it executable
    public void installFfmpeg() {
        // Fixed location under the app's data folder. The asset is copied only when the file is
        // missing, so later launches reuse it. A failed copy is only printed, and the chmod below
        // still runs.
        File ffmpegPath = new File("/data/data/creative.tech.videoeditor/ffmpeg");
        if (!ffmpegPath.exists()) {
            try {
                new AssetCopier(getAssets().open(this.ffmpegAssets[0]), "/data/data/creative.tech.videoeditor/" + this.ffmpegAssets[0]).copy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Sets mode 755 so the file can be executed, on every call even when the file already
            // exists. waitFor blocks this worker thread until chmod exits, and then the process is
            // destroyed.
            Process process = new ProcessBuilder(new String[]{"/system/bin/chmod", "755", "/data/data/creative.tech.videoeditor/ffmpeg"}).start();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The header icon goes through onBackPressed, so it takes the same route as the system back
     * key.
     */
    public void setupBackButton() {
        ((ImageView) findViewById(R.id.imgicon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Starts MainActivity, finishes this activity, and shows the done toast on the application
     * context, so the toast does not depend on the finishing activity. Every job ends here, as
     * does the back path when an editor was opened.
     */
    public void returnToMain() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
        Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_SHORT).show();
    }
}
