/*
 * Lets the user pick one setting for one of four video edits (speed up, slow down, resize or
 * rotate), runs that edit through FfmpegRunner, and then hands the new file to ShareActivity. The
 * int extra "position" sets mode (3, 4, 14 or 15). setupViews fills the spinner with that mode's
 * labels, and the spinner listener stores the chosen row in selectedIndex. Tapping done fills in a
 * default trim range in MediaUtils if none is set, records a timestamp and starts the matching
 * AsyncTask. Each task builds its ffmpeg filter and output path in onPreExecute, runs ffmpeg in
 * doInBackground, then dismisses its dialog and opens the share screen with request code 101.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.activity.ShareActivity;

import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.FfmpegRunner;
import renveno.android.mobile.total.videoeditor.cutter.trimvideo.K4LVideoTrimmer;
import renveno.android.mobile.total.videomaker.slideshow.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FastMotionActivity extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences prefs;
    String premiumStatus;
    TextView titleView, labelView;
    private ImageView iconView;
    Spinner speedSpinner;
    ImageView doneButton;
    /**
     * timestamp is set again on every done tap and becomes part of the output file name, so the
     * name changes from one second to the next.
     */
    String videoFileName, timestamp;
    private K4LVideoTrimmer timeLine;
    ProgressDialog progressDialog;
    /**
     * The filter strings and outputPath are written in a task's onPreExecute on the UI thread,
     * before doInBackground reads them. outputPath is also read afterwards when the share screen
     * opens.
     */
    String speedFilter, resizeFilter, rotateFilter, outputPath;
    /**
     * selectedIndex holds the spinner row, from 0 up to the length of options minus one.
     * screenWidth and screenHeight are kept only for the resize task's last row.
     */
    int selectedIndex, screenWidth, screenHeight;
    Uri videoUri;
    /**
     * Taken from MyApplication.scaleRatio when the activity is constructed. It is used as the
     * timeline's maximum and as the fallback range end in onClick.
     */
    float maxDuration = MyApplication.scaleRatio;
    /**
     * Copied from the "position" extra, with 0 as the default. It is compared against 3, 4, 14 and
     * 15 both here and in onClick.
     */
    int mode;
    private String[] options;

    /**
     * Reads mode and iconView, so onCreate must set both before calling this. Each mode branch
     * supplies a title, a label, the spinner entries and an icon.
     */
    void setupViews() {
        speedSpinner = (Spinner) findViewById(R.id.spinnerfast);
        titleView = (TextView) findViewById(R.id.textView1);
        labelView = (TextView) findViewById(R.id.txtlable);
        if (mode == 3) {
            titleView.setText(R.string.title_fastmotion);
            labelView.setText(R.string.lable_fastmotion);
            options = new String[]{"1.5x", "2x", "3x", "4x", "5x", "6x"};
            iconView.setImageResource(R.mipmap.ic_fast_motion);
        } else if (mode == 4) {
            titleView.setText(R.string.title_slowmotion);
            labelView.setText(R.string.lable_slowmotion);
            options = new String[]{"1/2x", "1/3x", "1/4x", "1/5x", "1/6x"};
            iconView.setImageResource(R.mipmap.ic_slow_motion);
        } else if (mode == 14) {
            titleView.setText(R.string.title_resize_video);
            labelView.setText(R.string.lable_resize);
            // The ninth entry is the display-fit label. Its row, 8, is the one that ResizeTask
            // turns into the screen size.
            options = new String[]{"240x120", "480x320", "840x420", "1080x720", "120x240", "320x480", "420x840", "720x1080", getResources().getString(R.string.lbl_displayfit)};
            iconView.setImageResource(R.mipmap.ic_resize);
        } else if (mode == 15) {
            titleView.setText(R.string.title_rotate_video);
            labelView.setText(R.string.lable_rotate);
            options = new String[]{"90", "180", "270", "MiR\u042foR"};
            iconView.setImageResource(R.mipmap.ic_rotate);
        }
        doneButton = (ImageView) findViewById(R.id.btnDone);
        timeLine = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        // Only a layout that contains the timeline gets the maximum duration and the video URI.
        // Without it, everything else is still set up.
        if (timeLine != null) {
            timeLine.setMaxDuration(maxDuration);
            timeLine.setVideoURI(videoUri);
            timeLine.setVideoInformationVisibility(true);
        }
        doneButton.setOnClickListener(this);
        // The display size is captured once, at setup. A later rotation of the screen does not
        // change the values used by display-fit.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Entries use the platform item layout while closed and the app's own dropdown layout
        // while open.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        speedSpinner.setAdapter(dataAdapter);
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies position straight into selectedIndex for rows 0 to 8. The longest list
                // here has nine entries, so every row it shows is covered.
                if (position == 0) {
                    selectedIndex = 0;
                } else if (position == 1) {
                    selectedIndex = 1;
                } else if (position == 2) {
                    selectedIndex = 2;
                } else if (position == 3) {
                    selectedIndex = 3;
                } else if (position == 4) {
                    selectedIndex = 4;
                } else if (position == 5) {
                    selectedIndex = 5;
                } else if (position == 6) {
                    selectedIndex = 6;
                } else if (position == 7) {
                    selectedIndex = 7;
                } else if (position == 8) {
                    selectedIndex = 8;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // When nothing is selected, the first option is used.
                selectedIndex = 0;
            }
        });
    }

    /**
     * The back icon goes through onBackPressed, so it ends the screen the same way the system back
     * key does.
     */
    public void setupBackButton() {
        ((ImageView) findViewById(R.id.imgicon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The result path is passed through the static MyApplication.outputPath rather than an Intent
     * extra, and isMP3 is 0. Request code 101 is what onActivityResult checks for.
     */
    public void openShareScreen() {
        MyApplication.outputPath = outputPath;
        startActivityForResult(new Intent(getApplicationContext(), ShareActivity.class).putExtra("isMP3", 0), 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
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
        // Back also reports RESULT_OK, the same code as a finished share.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            // Both values at zero count as no range chosen, so the range falls back to the whole
            // timeline, 0 to maxDuration, and rangeDuration becomes the base that the speed tasks
            // scale.
            if (MediaUtils.rangeEnd == 0 && MediaUtils.rangeStart == 0) {
                MediaUtils.rangeStart = 0;
                MediaUtils.rangeEnd = maxDuration;
                MediaUtils.rangeDuration = maxDuration;
            }
            // The pattern yields names such as 14-05-09_03-02-2020, with hours first and no
            // separators that are illegal in file names.
            timestamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // Each task is started with an empty String array. The cast in doInBackground relies
            // on that array type.
            if (mode == 3) {
                new FastTask().execute(new String[0]);
            } else if (mode == 4) {
                new SlowMotionTask().execute(new String[0]);
            } else if (mode == 14) {
                new ResizeTask().execute(new String[0]);
            } else if (mode == 15) {
                new RotateTask().execute(new String[0]);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_motion);
        // Keeps the screen on so a long encode is not interrupted by the display timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        premiumStatus = prefs.getString("AppPremiumAddremove", "");
        Intent intent = getIntent();
        videoFileName = intent.getStringExtra("videofilename");
        mode = intent.getIntExtra("position", 0);
        // The file name extra is parsed as a URI for the timeline. The raw string itself goes to
        // FfmpegRunner.
        videoUri = Uri.parse(videoFileName);
        // Must be found before setupViews, which sets this view's image in every mode branch.
        iconView = (ImageView) findViewById(R.id.icIcon);
        setupViews();
        setupBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Speeds up the trimmed range. Index 0 maps to 1.5x and index 5 to 6x, following the labels in
     * setupViews.
     */
    class FastTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return runFfmpeg((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onTaskFinished((String) result);
        }

        protected String runFfmpeg(String... params) {
            // Runs on the background thread with the filter and path set in onPreExecute. It
            // returns null, so the result carries nothing, and no outcome is checked before the
            // share screen opens.
            FfmpegRunner.exportFramesWithTrim(videoFileName, speedFilter, outputPath);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FastMotionActivity.this);
            progressDialog.setMessage("Fast Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // The setpts factor is the inverse of the chosen speed, and fastDuration is rangeDuration
            // scaled by that same factor. For example, 2x (index 1) with rangeDuration 12 gives
            // fastDuration 6.0, and 1.5x gives 12 * 0.667 = 8.004.
            if (selectedIndex == 0) {
                speedFilter = "setpts=0.667*PTS";
                MediaUtils.fastDuration = (float) (MediaUtils.rangeDuration * 0.667);
            } else if (selectedIndex == 1) {
                speedFilter = "setpts=0.5*PTS";
                MediaUtils.fastDuration = (float) (MediaUtils.rangeDuration * 0.5);
            } else if (selectedIndex == 2) {
                speedFilter = "setpts=0.333*PTS";
                MediaUtils.fastDuration = (float) (MediaUtils.rangeDuration * 0.333);
            } else if (selectedIndex == 3) {
                speedFilter = "setpts=0.25*PTS";
                MediaUtils.fastDuration = (float) (MediaUtils.rangeDuration * 0.25);
            } else if (selectedIndex == 4) {
                speedFilter = "setpts=0.2*PTS";
                MediaUtils.fastDuration = (float) (MediaUtils.rangeDuration * 0.2);
            } else if (selectedIndex == 5) {
                speedFilter = "setpts=0.1667*PTS";
                MediaUtils.fastDuration = (float) (MediaUtils.rangeDuration * 0.1667);
            }
            // The output goes under MediaUtils.videoRootPath in VEditor/Videos, with the prefix
            // VidFast_ followed by the timestamp.
            outputPath = MediaUtils.videoRootPath + "/VEditor/Videos/VidFast_" + timestamp + ".mp4";
        }

        /**
         * Runs on the UI thread after ffmpeg returns. The dialog is dismissed first so it does not
         * stay over the share screen.
         */
        protected void onTaskFinished(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            openShareScreen();
        }
    }

    /**
     * Slows down the video using exportFramesNoAudio, with the same dialog-then-filter-then-share
     * sequence as FastTask.
     */
    class SlowMotionTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return runFfmpeg((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onTaskFinished((String) result);
        }

        protected String runFfmpeg(String... params) {
            // The filter factor matches the label: index 1, "1/3x", gives setpts=3.0*PTS, which
            // makes each frame last three times as long.
            FfmpegRunner.exportFramesNoAudio(videoFileName, speedFilter, outputPath);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FastMotionActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.pd_slowing_video));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Here the output path is set before the filter is chosen. Both are ready before
            // doInBackground runs.
            outputPath = MediaUtils.videoRootPath + "/VEditor/Videos/VidSlow_" + timestamp + ".mp4";
            if (selectedIndex == 0) {
                speedFilter = "setpts=2.0*PTS";
                // slowDuration is rangeDuration times the same factor passed to setpts. For example,
                // with rangeDuration 10, index 0 gives 20.0 and index 4 gives 60.0.
                MediaUtils.slowDuration = (float) (MediaUtils.rangeDuration * 2.0);
            } else if (selectedIndex == 1) {
                speedFilter = "setpts=3.0*PTS";
                MediaUtils.slowDuration = (float) (MediaUtils.rangeDuration * 3.0);
            } else if (selectedIndex == 2) {
                speedFilter = "setpts=4.0*PTS";
                MediaUtils.slowDuration = (float) (MediaUtils.rangeDuration * 4.0);
            } else if (selectedIndex == 3) {
                speedFilter = "setpts=5.0*PTS";
                MediaUtils.slowDuration = (float) (MediaUtils.rangeDuration * 5.0);
            } else if (selectedIndex == 4) {
                speedFilter = "setpts=6.0*PTS";
                MediaUtils.slowDuration = (float) (MediaUtils.rangeDuration * 6.0);
            } else if (selectedIndex == 5) {
                speedFilter = "setpts=4.0*PTS";
                MediaUtils.slowDuration = (float) (MediaUtils.rangeDuration * 4.0);
            }
        }

        protected void onTaskFinished(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            openShareScreen();
        }
    }

    /**
     * Rescales the video with applyVideoFilter to the size chosen in the spinner.
     */
    class ResizeTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return runFfmpeg((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onTaskFinished((String) result);
        }

        protected String runFfmpeg(String... params) {
            FfmpegRunner.applyVideoFilter(videoFileName, resizeFilter, outputPath);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FastMotionActivity.this);
            // This dialog shows a title above its message, unlike the other three tasks.
            progressDialog.setTitle(getResources().getString(R.string.pd_resizing_video));
            progressDialog.setMessage(getResources().getString(R.string.pd_sitback_and_relax_msg));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Each row's label WxH becomes scale=W:H in the same order. For example, index 3,
            // "1080x720", gives scale=1080:720, and index 4 swaps the first pair to portrait,
            // 120:240.
            if (selectedIndex == 0) {
                resizeFilter = "scale=240:120";
            } else if (selectedIndex == 1) {
                resizeFilter = "scale=480:320";
            } else if (selectedIndex == 2) {
                resizeFilter = "scale=840:420";
            } else if (selectedIndex == 3) {
                resizeFilter = "scale=1080:720";
            } else if (selectedIndex == 4) {
                resizeFilter = "scale=120:240";
            } else if (selectedIndex == 5) {
                resizeFilter = "scale=320:480";
            } else if (selectedIndex == 6) {
                resizeFilter = "scale=420:840";
            } else if (selectedIndex == 7) {
                resizeFilter = "scale=720:1080";
            } else if (selectedIndex == 8) {
                // Display-fit uses the size captured in setupViews. A 1080 by 1920 screen gives
                // scale=1080:1920.
                resizeFilter = "scale=" + screenWidth + ":" + screenHeight;
            }
            outputPath = MediaUtils.videoRootPath + "/VEditor/Videos/VidResize_" + timestamp + ".mp4";
        }

        protected void onTaskFinished(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            openShareScreen();
        }
    }

    /**
     * Rotates or mirrors the video, encoding it through encodeH264Filter.
     */
    class RotateTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return runFfmpeg((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onTaskFinished((String) result);
        }

        protected String runFfmpeg(String... params) {
            FfmpegRunner.encodeH264Filter(videoFileName, rotateFilter, outputPath);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FastMotionActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.pd_rotating_video));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // In ffmpeg, transpose=1 turns the frame 90 degrees clockwise, and applying it twice
            // gives 180. transpose=2 turns it 90 degrees counterclockwise, which is the same as
            // 270 clockwise. For index 3, transpose=0 flips the frame across its main diagonal and
            // transpose=1 then turns it clockwise, which leaves a left-to-right mirror.
            if (selectedIndex == 0) {
                rotateFilter = "transpose=1";
            } else if (selectedIndex == 1) {
                rotateFilter = "transpose=1,transpose=1";
            } else if (selectedIndex == 2) {
                rotateFilter = "transpose=2";
            } else if (selectedIndex == 3) {
                rotateFilter = "transpose=0,transpose=1";
            }
            outputPath = MediaUtils.videoRootPath + "/VEditor/Videos/VidRotate_" + timestamp + ".mp4";
        }

        /**
         * Does the same as openShareScreen, with its steps written out inline.
         */
        protected void onTaskFinished(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            MyApplication.outputPath = outputPath;
            startActivityForResult(new Intent(getApplicationContext(), ShareActivity.class).putExtra("isMP3", 0), 101);
        }
    }
}
