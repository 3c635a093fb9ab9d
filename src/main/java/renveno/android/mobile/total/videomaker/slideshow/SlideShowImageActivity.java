/*
 * Collects two choices, the seconds per slide and an optional music track with a start offset, and
 * on Create runs ffmpeg in a background task. The picked audio comes back through onActivityResult
 * as a Uri, is turned into a file path and sets up the music start bar. The task then renames the
 * slides into the numbered pattern ffmpeg expects, writes the video and publishes its path before
 * ShareActivity opens. An OK result from ShareActivity closes this screen with OK too.
 */
package renveno.android.mobile.total.videomaker.slideshow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.activity.ShareActivity;

import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;
import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.FfmpegRunner;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Last step of both arrange screens: makes a video of the prepared slides (MediaUtils.tempPaths,
 * VEditor/temp/Images/image_N.jpg) showing each for the chosen seconds, with picked music from a
 * chosen start if any, into VEditor/Videos, then opens ShareActivity on it.
 */
public class SlideShowImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the audio picker; ShareActivity uses 101.
     */
    private static final int PICK_AUDIO = 1;

    private TextView secondsText;
    private SeekBar secondsBar;
    private Button addMusicButton;
    private LinearLayout musicPart;
    private TextView musicName;
    private TextView musicStartText;
    private SeekBar musicStartBar;
    /**
     * File path of the chosen music; null means a silent video.
     */
    private String musicPath;
    /**
     * Fixed when Create is tapped, and read by the task after it finishes.
     */
    private String outputPath;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow);
        // Encoding takes a while; the screen stays on meanwhile.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        secondsText = (TextView) findViewById(R.id.txtSlideSeconds);
        secondsBar = (SeekBar) findViewById(R.id.seekSlideSeconds);
        addMusicButton = (Button) findViewById(R.id.btnAddMusic);
        musicPart = (LinearLayout) findViewById(R.id.llMusic);
        musicName = (TextView) findViewById(R.id.txtMusicName);
        musicStartText = (TextView) findViewById(R.id.txtMusicStart);
        musicStartBar = (SeekBar) findViewById(R.id.seekMusicStart);
        addMusicButton.setOnClickListener(this);
        findViewById(R.id.btnRemoveMusic).setOnClickListener(this);
        findViewById(R.id.btnCreateVideo).setOnClickListener(this);

        // Previews the first slide only; with no slides the preview stays empty.
        if (MediaUtils.tempPaths.size() > 0) {
            Glide.with(this).load(MediaUtils.tempPaths.get(0)).into((ImageView) findViewById(R.id.ivSlidePreview));
        }
        // Progress 0..9 stands for 1..10 seconds per slide, so a slide never gets 0 seconds.
        secondsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                secondsText.setText(getString(R.string.slideshow_seconds, progress + 1, MediaUtils.tempPaths.size()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Set once by hand because the listener only fires on later changes.
        secondsText.setText(getString(R.string.slideshow_seconds, secondsBar.getProgress() + 1, MediaUtils.tempPaths.size()));
        musicStartBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress counts whole seconds into the track and is formatted from milliseconds:
                // 75 is shown from 75000 ms.
                musicStartText.setText(getString(R.string.slideshow_music_start, MediaUtils.formatDuration(progress * 1000L)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnAddMusic) {
            // Picks from the device's external audio collection; the result arrives under
            // PICK_AUDIO.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), PICK_AUDIO);
        } else if (view.getId() == R.id.btnRemoveMusic) {
            // Null makes the task take the branch without music; the start bar keeps its old value
            // but is not used then.
            musicPath = null;
            musicPart.setVisibility(View.GONE);
            addMusicButton.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.btnCreateVideo) {
            // Named after the current time down to the second, in HH-mm-ss_dd-MM-yyyy form.
            outputPath = MediaUtils.videoRootPath + "/VEditor/Videos/VidSlideShow_" + new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date()) + ".mp4";
            // Both values are read now, so moving the bars while encoding has no effect; progress
            // 4 becomes 5 s per slide.
            new CreateVideoTask(secondsBar.getProgress() + 1, musicStartBar.getProgress()).execute();
        }
    }

    // Shows the picked music with a start bar over its whole length in seconds
    private void setMusic(String path) {
        musicPath = path;
        musicName.setText(new File(path).getName());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reset to 0 before the new max, so no start from a previous track carries over.
        musicStartBar.setProgress(0);
        // Duration is in milliseconds: 185000 makes the bar run 0..185 s, and missing metadata
        // leaves a 0..0 bar.
        musicStartBar.setMax(duration == null ? 0 : (int) (Long.parseLong(duration) / 1000));
        musicStartText.setText(getString(R.string.slideshow_music_start, MediaUtils.formatDuration(0)));
        addMusicButton.setVisibility(View.GONE);
        musicPart.setVisibility(View.VISIBLE);
    }

    // The file behind a picked audio Uri, from MediaStore's DATA column or else the Uri's path
    private String getPathFromUri(Uri uri) {
        // uri.getPath() is the fallback when the resolver returns no cursor or no row.
        String path = uri.getPath();
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a Share screen left without OK, changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_AUDIO:
                    setMusic(getPathFromUri(data.getData()));
                    break;
                // ShareActivity's OK closes this screen with OK as well.
                case 101:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs ffmpeg off the UI thread behind a non-cancelable spinner, then opens ShareActivity with
     * request code 101.
     */
    class CreateVideoTask extends AsyncTask<Void, Void, Void> {
        /**
         * Seconds each slide is shown, 1..10.
         */
        private int seconds;
        /**
         * Offset into the music in whole seconds, taken from musicStartBar.
         */
        private int musicStart;

        CreateVideoTask(int seconds, int musicStart) {
            this.seconds = seconds;
            this.musicStart = musicStart;
        }

        @Override
        protected void onPreExecute() {
            // Stored in the activity field so that onPostExecute, running on the UI thread, can
            // dismiss it.
            progressDialog = new ProgressDialog(SlideShowImageActivity.this);
            progressDialog.setMessage(getString(R.string.slideshow_creating));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String imagesDir = MediaUtils.videoRootPath + "/VEditor/temp/Images";
            // ffmpeg reads image_1, image_2, ... up to the first missing number: files left by
            // earlier runs are deleted, and this run's slides are numbered 1..n over any skipped
            // number.
            for (File file : new File(imagesDir).listFiles()) {
                // The files kept are those still listed in tempPaths; paths are compared as
                // strings, so they must be written the same way.
                if (!MediaUtils.tempPaths.contains(file.getPath())) {
                    file.delete();
                }
            }
            for (int i = 0; i < MediaUtils.tempPaths.size(); i++) {
                // Example: tempPaths [image_2.jpg, image_5.jpg] become image_1.jpg and
                // image_2.jpg, renamed in list order.
                File slide = new File(imagesDir, "image_" + (i + 1) + ".jpg");
                new File(MediaUtils.tempPaths.get(i)).renameTo(slide);
                // The list is updated to the new names, so a later run keeps these files in the
                // cleanup above.
                MediaUtils.tempPaths.set(i, slide.getPath());
            }
            // Makes sure the output folder exists before ffmpeg writes into it.
            new File(MediaUtils.videoRootPath + "/VEditor/Videos").mkdirs();
            if (musicPath != null) {
                // The %d pattern and the images folder are passed together; musicStart and seconds
                // are whole seconds.
                FfmpegRunner.createSlideshowWithMusic(imagesDir, imagesDir + "/image_%d.jpg", musicPath, musicStart, outputPath, seconds);
            } else {
                FfmpegRunner.createVideoFromImages(imagesDir, imagesDir + "/image_%d.jpg", outputPath, seconds);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // Published before ShareActivity starts, which reads the output through MyApplication.
            MyApplication.outputPath = outputPath;
            startActivityForResult(new Intent(getApplicationContext(), ShareActivity.class).putExtra("isMP3", 0), 101);
        }
    }
}
