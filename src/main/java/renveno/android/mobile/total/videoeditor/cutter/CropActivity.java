/*
 * Lets the user draw a crop rectangle over a video, maps it to the video's pixel size, and crops
 * the video in the background before opening ShareActivity. onCreate reads the "videofilename"
 * extra; initViews reads the video's width and height with MediaMetadataRetriever and then sets up
 * the trimmer with its crop overlay. A tap on done scales the static CropImageView bounds into the
 * static CropParams fields and fills in a default MediaUtils range. It then starts CropTask, which
 * runs FfmpegRunner.cropVideo. Going back, including after a failed metadata read, reopens
 * EditorActivity with the same path.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.activity.ShareActivity;

import renveno.android.mobile.total.videoeditor.cutter.cropper.CropImageView;
import renveno.android.mobile.total.videoeditor.cutter.cropper.CropParams;
import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.FfmpegRunner;
import renveno.android.mobile.total.videoeditor.cutter.trimvideo.K4LVideoTrimmer;
import renveno.android.mobile.total.videomaker.slideshow.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    String inputPath;
    VideoView videoLoader;
    float startDuration;
    /**
     * Read from MyApplication.scaleRatio at construction; used as the trimmer maximum, as
     * startDuration, and as the default range end.
     */
    float maxDuration = MyApplication.scaleRatio;
    /**
     * Pixel dimensions reported by the video metadata; onClick divides them by the trimmer's
     * reference size.
     */
    float videoHeight, videoWidth;
    ProgressDialog progressDialog;
    String outputPath;
    ImageView doneButton;
    private K4LVideoTrimmer trimmer;
    Uri videoUri;
    TextView titleView;
    CropImageView cropView;
    SharedPreferences prefs;
    String premiumStatus;

    /**
     * The metadata must be read before anything else is set up. If both setDataSource calls fail,
     * the method returns early and the trimmer is never configured.
     */
    private void initViews() {

        videoLoader = (VideoView) findViewById(R.id.video_loader);
        titleView = (TextView) findViewById(R.id.textView1);
        titleView.setText(R.string.title_crop);
        doneButton = (ImageView) findViewById(R.id.btnDone);
        cropView = (CropImageView) findViewById(R.id.CropImage);
        MediaMetadataRetriever metaRetriever;
        metaRetriever = new MediaMetadataRetriever();
        try {
            // The plain path overload is tried first. On a RuntimeException, the overload taking a
            // header map is tried once more; if that fails too, the screen goes back to the editor.
            metaRetriever.setDataSource(String.valueOf(inputPath));
        } catch (NumberFormatException n) {

        } catch (RuntimeException r) {
            try {
                metaRetriever.setDataSource(String.valueOf(inputPath), new HashMap());
            } catch (RuntimeException rr) {
                try { metaRetriever.release(); } catch (java.io.IOException e) { }
                Toast.makeText(this, R.string.error_something_goes_wrong, Toast.LENGTH_LONG).show();
                onBackPressed();
                return;
            }
        }
        Log.i("jj", "initOnjects: " + inputPath);

        // extractMetadata returns strings, so both values are parsed; the source has to report
        // both keys.
        videoHeight = Float.parseFloat(metaRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        videoWidth = Float.parseFloat(metaRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        // Released right after reading, since only the two dimensions are needed.
        try { metaRetriever.release(); } catch (java.io.IOException e) { }
        startDuration = maxDuration;


        doneButton.setOnClickListener(this);

        trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        if (trimmer != null) {
            trimmer.setMaxDuration(maxDuration);
            trimmer.setVideoURI(videoUri);
            trimmer.setVideoInformationVisibility(true);
            // This call is the one trimmer setup step that ConverterActivity does not make.
            trimmer.setCropImageVisibility(true);
        }
    }

    public void setupBackButton() {
        ((ImageView) findViewById(R.id.imgicon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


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

    @Override
    public void onBackPressed() {
        // Back does not just close this screen: it reopens EditorActivity with the same video path
        // first.
        Intent returnIntent = new Intent(this, EditorActivity.class);
        returnIntent.putExtra("videofilename", inputPath);
        startActivity(returnIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDone:
                float x1, y1, x2, y2;
                // Each factor is video pixels per reference unit. Example with a 640x640 reference
                // and a 1280x720 video: widthFactor is 2.0, heightFactor is 1.125, so factor is
                // 2.0.
                float widthFactor = videoWidth / K4LVideoTrimmer.referenceWidth;
                float heightFactor = videoHeight / K4LVideoTrimmer.referenceHeight;
                // If either factor is NaN, neither branch below runs, factor stays 0, and every
                // crop value comes out 0.
                float factor = 0;
                int newCropWidth, newCropHeight, newX1, newY1;

                // Scale the on-screen crop rectangle to the video's pixel size
                if (heightFactor > widthFactor) {
                    factor = heightFactor;
                } else if (heightFactor <= widthFactor) {
                    factor = widthFactor;
                }
                // These are static bounds published by CropImageView in reference coordinates, not
                // fields of cropView.
                x1 = CropImageView.left;
                x2 = CropImageView.right;
                y1 = CropImageView.top;
                y2 = CropImageView.bottom;

                // Continuing the example, left 100 and right 300 give newX1 200 and newCropWidth
                // 600 - 200 = 400. The int casts drop fractions.
                newX1 = (int) (x1 * factor);
                newCropWidth = (int) ((x2 * factor) - newX1);
                newY1 = (int) (y1 * factor);
                newCropHeight = (int) ((y2 * factor) - newY1);

                // CropParams holds the crop statically so that CropTask can read it on its
                // background thread.
                CropParams.x = newX1;
                CropParams.y = newY1;
                CropParams.width = newCropWidth;
                CropParams.height = newCropHeight;

                // Zero on both means no range was chosen. The range is then set to 0..maxDuration,
                // and rangeDuration is set to match.
                if (MediaUtils.rangeEnd == 0 && MediaUtils.rangeStart == 0) {
                    MediaUtils.rangeStart = 0;
                    MediaUtils.rangeEnd = maxDuration;
                    MediaUtils.rangeDuration = maxDuration;
                }

                new CropTask().execute();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        premiumStatus = prefs.getString("AppPremiumAddremove", "");

        // Uses the same intent key as ConverterActivity; the path is needed here, in initViews,
        // and in onBackPressed.
        inputPath = getIntent().getStringExtra("videofilename");
        videoUri = Uri.parse(inputPath);

        initViews();
        setupBackButton();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    class CropTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // Width and height come before x and y in this call. outputPath was set in
            // onPreExecute, which runs before this.
            FfmpegRunner.cropVideo(inputPath, CropParams.width,
                    CropParams.height, CropParams.x, CropParams.y,
                    outputPath);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CropActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.pd_crop_video));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // The output is always an .mp4 named "VidCrop_" plus a timestamp, whatever the input
            // container.
            String timestamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            outputPath = MediaUtils.videoRootPath + "/VEditor/Videos/VidCrop_" + timestamp + ".mp4";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();

            // ShareActivity reads the result path from this static field.
            MyApplication.outputPath=outputPath;

            // Request code 101 is the one onActivityResult handles: on RESULT_OK it finishes this
            // screen with RESULT_OK.
            startActivityForResult(new Intent(getApplicationContext(), ShareActivity.class).putExtra("isMP3", 0), 101);

        }

    }
}
