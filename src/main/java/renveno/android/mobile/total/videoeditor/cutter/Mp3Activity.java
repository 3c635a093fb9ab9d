/*
 * Shows a video on a trimming timeline and, when the done button is tapped, runs one FFmpeg job on
 * it, chosen by the integer mode from the launching intent: 0 extracts audio, 1 trims, 5 reverses,
 * 9 mutes and 17 makes a GIF. Each job is an AsyncTask: onPreExecute shows a spinner and builds an
 * output path under MediaUtils.videoRootPath from the timestamp set in onClick, doInBackground
 * calls FfmpegRunner, and onPostExecute publishes the path in MyApplication.outputPath and opens
 * ShareActivity with request code 101. The GIF mode chains PaletteTask, GifTask and
 * DeleteTempTask. When ShareActivity returns RESULT_OK, this activity finishes as well.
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
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.activity.ShareActivity;

import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.FfmpegRunner;
import renveno.android.mobile.total.videoeditor.cutter.trimvideo.K4LVideoTrimmer;
import renveno.android.mobile.total.videomaker.slideshow.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registers itself as the click listener for the done button, so onClick handles that tap.
 */
public class Mp3Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One dialog shared by all tasks; each onPreExecute except GifTask's replaces it, and GifTask
     * dismisses the one PaletteTask created.
     */
    ProgressDialog progressDialog;
    String videoPath;
    Uri videoUri;
    /**
     * Written in onPreExecute on the UI thread, then read by doInBackground and onPostExecute of
     * the same task; AsyncTask runs them in that order.
     */
    String outputPath;
    ImageView doneButton;
    TextView titleView;
    SharedPreferences preferences;
    String premiumStatus;
    int mode;
    /**
     * Set on each done tap, before any task starts. The pattern has one-second resolution, so two
     * runs in the same second produce the same file name.
     */
    String timestamp;
    /**
     * Read from MyApplication.scaleRatio once, when the activity is constructed; it sets the
     * timeline's maximum and is the fallback range end in onClick.
     */
    float maxDuration = MyApplication.scaleRatio;
    private K4LVideoTrimmer trimmer;
    /**
     * Set by PaletteTask and read by GifTask, so it is only valid after PaletteTask's onPreExecute
     * has run.
     */
    String palettePath;
    String gifPath;

    /**
     * Depends on mode and videoUri, so onCreate must set both before calling this. Modes other
     * than the five handled keep whatever title the layout gives.
     */
    void initViews() {
        titleView = (TextView) findViewById(R.id.textView1);
        if (mode == 0)
            titleView.setText(R.string.title_extract_mp3);
        else if (mode == 1)
            titleView.setText(R.string.title_trim_video);
        else if (mode == 5)
            titleView.setText(R.string.title_reverse_video);
        else if (mode == 9)
            titleView.setText(R.string.title_mute_video);
        else if (mode == 17)
            titleView.setText(R.string.title_gif);

        doneButton = (ImageView) findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);

        trimmer = ((K4LVideoTrimmer) findViewById(R.id.timeLine));
        // The timeline is only configured when the layout contains it; otherwise the screen works
        // without range selection.
        if (trimmer != null) {
            trimmer.setMaxDuration(maxDuration);
            trimmer.setVideoURI(videoUri);
            trimmer.setVideoInformationVisibility(true);
        }
    }

    public void setupBackButton() {

        ((ImageView) findViewById(R.id.imgicon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * Request code 101 is the one every task uses to open ShareActivity, so an OK result from the
     * share screen closes this screen too and passes RESULT_OK up to its caller. Other codes and
     * results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Back always reports RESULT_OK, so the caller cannot tell a back press from a finished share.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            timestamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // Both values at zero are treated as unset. rangeEnd and rangeDuration then take
            // maxDuration before the chosen task runs.
            if (MediaUtils.rangeStart == 0 && MediaUtils.rangeEnd == 0) {
                MediaUtils.rangeStart = 0;
                MediaUtils.rangeEnd = maxDuration;
                MediaUtils.rangeDuration = maxDuration;
            }

            // Only these five mode values start a task; any other value makes the done button do
            // nothing.
            if (mode == 0)
                new ExtractAudioTask().execute();
            else if (mode == 1)
                new TrimTask().execute();
            else if (mode == 5)
                new ReverseTask().execute();
            else if (mode == 9)
                new MuteTask().execute();
            else if (mode == 17)
                new PaletteTask().execute();
        }
    }

    /**
     * Writes an .aac file under VEditor/Audios and tells ShareActivity it is audio with isMP3 set
     * to 1.
     */
    class ExtractAudioTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            FfmpegRunner.extractAudio(videoPath, outputPath);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            MyApplication.outputPath = outputPath;
            // The dialog is already dismissed, so the share screen opens without a spinner left
            // behind.
            startActivityForResult(new Intent(getApplicationContext(), ShareActivity.class).putExtra("isMP3", 1), 101);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Mp3Activity.this);
            progressDialog.setMessage(getResources().getString(R.string.pd_extracting_mp3));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            outputPath = MediaUtils.videoRootPath + "/VEditor/Audios/" + "Audio_" + timestamp + ".aac";
        }
    }

    /**
     * Reverses a video in three steps: it dumps numbered JPEG frames into temp, renumbers them
     * into temp2 in reverse order, and encodes temp2 back into an MP4 under VEditor/Videos.
     */
    class ReverseTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            // Split into frames, reorder them, then re-encode the reversed sequence
            String outputFormat = MediaUtils.videoRootPath + "/VEditor/temp/Reverse/temp/" + "image_%d.jpg";
            // Runs before the frame dump because the encode step below reads
            // FfmpegRunner.sampleFrameRate, which is static state in that class, to keep the
            // original frame rate.
            FfmpegRunner.detectFrameRate(videoPath);
            FfmpegRunner.encodeAndCountFrames(videoPath, outputFormat);
            // Both patterns here are relative, not prefixed with videoRootPath like the paths
            // around them, so renameSequence must resolve them itself.
            FfmpegRunner.renameSequence("/VEditor/temp/Reverse/temp/" + "image_%d.jpg",
                    "/VEditor/temp/Reverse/temp2/" + "image_%d.jpg");
            // Concatenating with the empty string turns the numeric frame rate into the string
            // argument the encoder expects.
            FfmpegRunner.encodeMjpegToVideo("" + FfmpegRunner.sampleFrameRate,
                    MediaUtils.videoRootPath + "/VEditor/temp/Reverse/temp2/" + "image_%d.jpg",
                    outputPath);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            MyApplication.outputPath = outputPath;
            startActivityForResult(new Intent(getApplicationContext(), ShareActivity.class).putExtra("isMP3", 0), 101);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Mp3Activity.this);
            progressDialog.setTitle(getResources().getString(R.string.pd_reversing_title));
            progressDialog.setMessage(getResources().getString(R.string.pd_sitback_and_relax_msg));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // mkdir creates only one level, so the four folders are created parent first; changing
            // this order would leave the deeper folders uncreated and the frame dump with nowhere
            // to write.
            if (!new File(MediaUtils.videoRootPath + "/VEditor/temp/").exists())
                new File(MediaUtils.videoRootPath + "/VEditor/temp/").mkdir();
            if (!new File(MediaUtils.videoRootPath + "/VEditor/temp/Reverse/").exists())
                new File(MediaUtils.videoRootPath + "/VEditor/temp/Reverse/").mkdir();
            if (!new File(MediaUtils.videoRootPath + "/VEditor/temp/Reverse/temp/").exists())
                new File(MediaUtils.videoRootPath + "/VEditor/temp/Reverse/temp/").mkdir();
            if (!new File(MediaUtils.videoRootPath + "/VEditor/temp/Reverse/temp2/").exists())
                new File(MediaUtils.videoRootPath + "/VEditor/temp/Reverse/temp2/").mkdir();
            outputPath = MediaUtils.videoRootPath + "/VEditor/Videos/" + "VidReverse_" + timestamp + ".mp4";
        }
    }

    /**
     * Trims into VEditor/Videos with the VidTrim_ prefix and shares it as video (isMP3 0).
     */
    class TrimTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            FfmpegRunner.trimCopy(videoPath, outputPath);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            MyApplication.outputPath = outputPath;
            startActivityForResult(new Intent(getApplicationContext(), ShareActivity.class).putExtra("isMP3", 0), 101);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Mp3Activity.this);
            progressDialog.setMessage(getResources().getString(R.string.pd_trimming_video));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            outputPath = MediaUtils.videoRootPath + "/VEditor/Videos/" + "VidTrim_" + timestamp + ".mp4";
        }
    }

    /**
     * Writes a copy without the audio track under VEditor/Videos and shares it as video.
     */
    class MuteTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            FfmpegRunner.extractVideoNoAudio(videoPath, outputPath);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            MyApplication.outputPath = outputPath;
            startActivityForResult(new Intent(getApplicationContext(), ShareActivity.class).putExtra("isMP3", 0), 101);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Mp3Activity.this);
            progressDialog.setMessage(getResources().getString(R.string.pd_mute_video));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            outputPath = MediaUtils.videoRootPath + "/VEditor/Videos/" + "VidMute_" + timestamp + ".mp4";
        }
    }

    /**
     * First of two GIF passes: it writes palette.png into VEditor/temp, which GifTask then uses to
     * colour the frames.
     */
    class PaletteTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            FfmpegRunner.generatePalette(videoPath, palettePath);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog stays open on purpose; GifTask has no onPreExecute dialog of its own and
            // dismisses this one when the GIF is done.
            new GifTask().execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Mp3Activity.this);
            progressDialog.setMessage(getResources().getString(R.string.pd_converting_gif));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // Only the temp folder is needed here; the palette is written directly inside it.
            if (!new File(MediaUtils.videoRootPath + "/VEditor/temp/").exists())
                new File(MediaUtils.videoRootPath + "/VEditor/temp/").mkdir();
            palettePath = MediaUtils.videoRootPath + "/VEditor/temp/" + "palette.png";
        }
    }

    /**
     * Second GIF pass: it renders the video with the palette into VEditor/Images and shares it
     * with isMP3 set to 2.
     */
    class GifTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            FfmpegRunner.makeGif(videoPath, palettePath, gifPath);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleanup starts before the share screen opens and is not waited for; it removes the
            // whole VEditor/temp tree, including the palette and any reverse frames left there.
            new DeleteTempTask().execute();
            if (progressDialog != null)
                progressDialog.dismiss();
            MyApplication.outputPath = gifPath;
            startActivityForResult(new Intent(getApplicationContext(), ShareActivity.class).putExtra("isMP3", 2), 101);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gifPath = MediaUtils.videoRootPath + "/VEditor/Images/" + "GIF_" + timestamp + ".gif";
        }
    }

    /**
     * Has no pre or post step, so nothing on screen reflects whether the deletion succeeded.
     */
    class DeleteTempTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            MediaUtils.deleteRecursively(new File(MediaUtils.videoRootPath + "/VEditor/temp/"));
            return null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim);
        // Keeps the screen on while a long FFmpeg job runs behind the spinner.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        premiumStatus = preferences.getString("AppPremiumAddremove", "");

        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videofilename");
        // A missing extra gives 0, so the screen falls back to audio extraction.
        mode = intent.getIntExtra("position", 0);
        videoUri = Uri.parse(videoPath);
        // Must come after mode and videoUri are read, since initViews uses both for the title and
        // the timeline.
        initViews();
        setupBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
