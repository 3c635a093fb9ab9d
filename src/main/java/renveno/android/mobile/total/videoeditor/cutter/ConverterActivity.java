/*
 * Lets the user pick a target container for a video passed in through the intent, then converts it
 * in the background and hands the result to ShareActivity. onCreate reads the "videofilename"
 * extra, and setupViews wires the format spinner and the trimmer timeline to that video. A tap on
 * the done button fills in a default range in the static MediaUtils fields, settles the extension,
 * and starts ConvertTask. ConvertTask shows a dialog, builds the output path, runs
 * FfmpegRunner.transcodeH264 off the UI thread, then opens the share screen. A RESULT_OK coming
 * back from that screen closes this activity with RESULT_OK.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.Toast;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.activity.ShareActivity;

import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.FfmpegRunner;
import renveno.android.mobile.total.videoeditor.cutter.trimvideo.K4LVideoTrimmer;
import renveno.android.mobile.total.videomaker.slideshow.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConverterActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Taken from MyApplication.scaleRatio when the activity object is constructed; it is the
     * timeline's maximum and the default range end in onClick.
     */
    float maxDuration = MyApplication.scaleRatio ;
    /**
     * fileExtension always carries a leading dot, for example ".mkv", because the spinner listener
     * and the fallbacks both add it.
     */
    String timestamp, fileExtension, inputPath, outputPath;
    int displayWidth, displayHeight;
    int position;
    ProgressDialog progressDialog;
    Spinner formatSpinner;
    String[] formats;
    private K4LVideoTrimmer timeLine;
    private ImageView icon;
    TextView titleView, labelView;
    Uri videoUri;
    ImageView doneButton;

    void setupViews() {
        formatSpinner = (Spinner) findViewById(R.id.spinnerfast);
        titleView = (TextView) findViewById(R.id.textView1);
        labelView = (TextView) findViewById(R.id.txtlable);
        icon = (ImageView) findViewById(R.id.icIcon);
        titleView.setText(R.string.title_convert_video);
        labelView.setText(R.string.lable_converter);
        // The spinner lists these entries in array order, and the listener indexes this same
        // array, so an entry added here becomes both a choice and its extension.
        formats = new String[]{"avi", "mp4", "mkv", "vob"};
        icon.setImageResource(R.mipmap.ic_converter);
        doneButton = (ImageView) findViewById(R.id.btnDone);
        timeLine = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        if (timeLine != null) {
            timeLine.setMaxDuration(maxDuration);
            // videoUri must already be set, which is why onCreate parses it before calling
            // setupViews.
            timeLine.setVideoURI(videoUri);
            timeLine.setVideoInformationVisibility(true);
        }
        doneButton.setOnClickListener(this);
        Display display = getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, formats);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(adapter);
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Example: picking the third entry gives position 2, so fileExtension becomes
                // ".mkv".
                fileExtension = "." + formats[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                fileExtension = ".avi";
            }
        });

    }


    public void setupBackButton() {
        ((ImageView) findViewById(R.id.imgicon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * The output path reaches ShareActivity through the static MyApplication.outputPath rather
     * than through an intent extra.
     */
    public void openShareScreen() {
        MyApplication.outputPath = outputPath;

        startActivityForResult(new Intent(getApplicationContext(),
                ShareActivity.class).putExtra("isMP3", 0), 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 101 closes this screen; any other result leaves the user
        // here.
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
        // Going back always reports RESULT_OK to the caller, the same code a finished conversion
        // reports.
        setResult(RESULT_OK);


        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnDone:

                // Both values at zero mean no range was chosen. The range is then widened to
                // 0..maxDuration, and rangeDuration is set to match.
                if (MediaUtils.rangeEnd == 0 && MediaUtils.rangeStart == 0) {
                    MediaUtils.rangeStart = 0;
                    MediaUtils.rangeEnd = maxDuration;
                    MediaUtils.rangeDuration = maxDuration;
                }
                timestamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
                // fileExtension is still null if the spinner listener has not fired before the
                // tap; the fallback matches onNothingSelected.
                if (fileExtension == null) {
                    fileExtension = ".avi";
                }
                System.out.println(fileExtension);
                // This is a substring test on the whole path. For example, "/v/clip.mp4" with
                // ".mp4" chosen shows the error toast and no task starts.
                if (inputPath.contains(fileExtension)) {
                    Toast.makeText(getApplicationContext(), R.string.error_dia_format, Toast.LENGTH_SHORT).show();
                } else {
                    new ConvertTask().execute();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converter);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        // The caller must supply this extra, because inputPath is parsed here and dereferenced in
        // onClick.
        inputPath = intent.getStringExtra("videofilename");
        position = intent.getIntExtra("position", 0);
        videoUri = Uri.parse(inputPath);

        setupViews();
        setupBackButton();

    }

    /**
     * Dismisses the dialog only if it is showing and clears the field. Any exception from
     * dismissing is caught, so onPostExecute still reaches openShareScreen.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            progressDialog = null;
        } catch (IllegalArgumentException ie) {

        } catch (Exception e) {

        } catch (Throwable t) {
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    class ConvertTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so outputPath is set
            // before the transcode reads it.
            progressDialog = new ProgressDialog(ConverterActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.pd_converting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            String timestamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
            // The name is "VidFormat_", then a timestamp in HH-mm-ss_dd-MM-yyyy form, then the
            // chosen extension.
            outputPath = MediaUtils.videoRootPath + "/VEditor/Videos/VidFormat_" + timestamp + fileExtension;
        }


        @Override
        protected String doInBackground(String... strings) {
            // Runs on the background thread with the outputPath fixed in onPreExecute;
            // onPostExecute follows once this call returns.
            FfmpegRunner.transcodeH264(inputPath, outputPath);
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before ShareActivity starts.
            dismissProgress();
            openShareScreen();
        }
    }
}
