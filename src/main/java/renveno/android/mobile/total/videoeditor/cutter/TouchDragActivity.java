/*
 * Lets the user place a text or emoji picture over a video and then renders a new video with that
 * picture burned in. onCreate reads the video path and a mode from the intent (11 for text, 12 for
 * emoji) and sets up the trimmer timeline. The add button opens the matching dialog until
 * overlayBitmap exists, and from then on it toggles playback. Each dialog turns its choice into a
 * bitmap and hands it to addBitmapOverlay, which adds a DragOverlayView to the surface layout. The
 * done button builds the output path and runs CreateVideoTask, which captures that view, scales it
 * to the first frame's size, writes it as temp.png, runs FfmpegRunner.overlayVideo and then opens
 * MainActivity.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.com.com.ColorPickerDialog;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videoeditor.cutter.adapters.EmojiAdapter;
import renveno.android.mobile.total.videoeditor.cutter.views.DragOverlayView;
import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.FfmpegRunner;
import renveno.android.mobile.total.videoeditor.cutter.trimvideo.K4LVideoTrimmer;
import renveno.android.mobile.total.videomaker.slideshow.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TouchDragActivity extends AppCompatActivity implements View.OnClickListener {

    private K4LVideoTrimmer videoTrimmer;
    ProgressDialog progressDialog;
    String videoPath;
    String premiumStatus;
    SharedPreferences prefs;
    /**
     * Used as the clip length: it is passed to the trimmer and becomes the default range end when
     * no range was chosen.
     */
    float maxDuration = MyApplication.scaleRatio;
    TextView overlayText;
    TextView titleText;
    TextView doneButton;
    Button addButton;
    Dialog dialog;
    Bitmap overlayBitmap;
    private EditText textInput;

    EmojiAdapter emojiAdapter;
    String outputName;
    /**
     * Taken from the intent extra "position"; 11 selects the text workflow and 12 the emoji
     * workflow, and other values leave labels and the output path unset.
     */
    int mode;
    Uri videoUri;
    RelativeLayout surfaceLayout;
    DragOverlayView dragOverlay;
    View overlayView;
    String outputPath;

    /**
     * Renders the view at its current size, painting the background drawable first so it ends up
     * behind the content. A view that has not been laid out has width or height 0, and
     * createBitmap then throws IllegalArgumentException.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.TRANSPARENT);
        view.draw(canvas);
        return bitmap;

    }

    /**
     * Any earlier temp.png is deleted first so only the latest overlay is on disk. The PNG quality
     * argument is ignored because PNG is lossless. Write errors are only printed, so the caller
     * goes on as if the file were written. The ffmpeg step reads temp.png under
     * MediaUtils.videoRootPath, so that root has to match this directory.
     */
    public static void saveTempImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/VEditor/temp/");
        if (!myDir.exists())
            myDir.mkdirs();
        File file = new File(myDir, "temp.png");
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Each call adds one more draggable view; dragOverlay and overlayView always refer to the most
     * recent one, and that is the view CreateVideoTask captures.
     */
    public void addBitmapOverlay(Bitmap overlay) {
        surfaceLayout = (RelativeLayout) findViewById(R.id.layout_surface_view);

        dragOverlay = new DragOverlayView(TouchDragActivity.this, overlay);
        overlayView = dragOverlay;
        overlayView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        surfaceLayout.addView(overlayView);
    }

    /**
     * Must run after mode and videoUri are set, because both the labels and the trimmer setup read
     * them.
     */
    void setupViews() {
        titleText = (TextView) findViewById(R.id.title_text_watermark);
        addButton = (Button) findViewById(R.id.btnadd);
        doneButton = (TextView) findViewById(R.id.btnDone);
        if (mode == 11) {
            titleText.setText(R.string.title_text_watermark);
            addButton.setText(R.string.btn_add_text);
        } else if (mode == 12) {
            titleText.setText(R.string.title_emoji_watermark);
            addButton.setText(R.string.btn_add_emoji);
        }

        addButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        // The timeline view is optional in the layout; without it maxDuration and the URI are
        // never given to a trimmer.
        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(maxDuration);
            videoTrimmer.setVideoURI(videoUri);
            videoTrimmer.setVideoInformationVisibility(true);
        }
    }

    /**
     * Builds the text editor dialog. The user types into the edit box, copies the text into the
     * overlayText preview, picks a font and color, and confirms with done, which rasterizes the
     * preview into overlayBitmap.
     */
    public void showTextDialog() {
        Display display = getWindowManager().getDefaultDisplay();
        int displaywidth = display.getWidth();
        int displayheight = display.getHeight();

        int dialogWidth = displaywidth - 10;
        int dialogHeight;
        // Landscape uses half the width, portrait two thirds of the height: 1920x1080 gives 1920 /
        // 2.1 = 914 px, and 1080x1920 gives 1920 / 1.5 = 1280 px.
        if (displaywidth > displayheight) {
            dialogHeight = (int) (displaywidth / 2.1);
        } else {
            dialogHeight = (int) (displayheight / 1.5);
        }

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_text);
        // Because the dialog is not cancelable, Back would not close it; the key listener below
        // dismisses it explicitly.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(dialogWidth, dialogHeight);

        overlayText = (TextView) dialog.findViewById(R.id.txtTextView);
        overlayText.setBackgroundColor(Color.TRANSPARENT);
        final ImageButton selectColor = (ImageButton) dialog.findViewById(R.id.imgbtnSelect);
        final EditText addTextEdit = (EditText) dialog.findViewById(R.id.edtAddText);
        final Button addTextButton = (Button) dialog.findViewById(R.id.btnAddText);
        Button done = (Button) dialog.findViewById(R.id.btnokDone);

        final Spinner fonttype = (Spinner) dialog.findViewById(R.id.spinnerFont);
        // Index 0 is the prompt entry and maps to the default typeface; indices 1 to 7 line up
        // with font1 to font7 in the adapter and the selection listener below.
        final String[] font = {getResources().getString(R.string.lbl_select_font_type), getResources().getString(R.string.lbl_type_1), getResources().getString(R.string.lbl_type_2),
                getResources().getString(R.string.lbl_type_3), getResources().getString(R.string.lbl_type_4), getResources().getString(R.string.lbl_type_5),
                getResources().getString(R.string.lbl_type_6), getResources().getString(R.string.lbl_type_7)};

        final Typeface font1 = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        final Typeface font2 = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        final Typeface font3 = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        final Typeface font4 = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        final Typeface font5 = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        final Typeface font6 = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        final Typeface font7 = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

        // Both overrides apply the matching typeface, so each entry is shown in its own font in
        // the closed spinner and in the drop-down list.
        final ArrayAdapter<String> dataAdapterfont = new ArrayAdapter<String>(this, R.layout.layout_spinne_rtext, font) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                if (position == 0) {
                    ((TextView) view).setTypeface(null);
                }
                if (position == 1) {
                    ((TextView) view).setTypeface(font1);
                }
                if (position == 2) {
                    ((TextView) view).setTypeface(font2);
                }
                if (position == 3) {
                    ((TextView) view).setTypeface(font3);
                }
                if (position == 4) {
                    ((TextView) view).setTypeface(font4);
                }
                if (position == 5) {
                    ((TextView) view).setTypeface(font5);
                }
                if (position == 6) {
                    ((TextView) view).setTypeface(font6);
                }
                if (position == 7) {
                    ((TextView) view).setTypeface(font7);
                }
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position == 0) {
                    ((TextView) view).setTypeface(null);
                }
                if (position == 1) {
                    ((TextView) view).setTypeface(font1);
                }
                if (position == 2) {
                    ((TextView) view).setTypeface(font2);
                }
                if (position == 3) {
                    ((TextView) view).setTypeface(font3);
                }
                if (position == 4) {
                    ((TextView) view).setTypeface(font4);
                }
                if (position == 5) {
                    ((TextView) view).setTypeface(font5);
                }
                if (position == 6) {
                    ((TextView) view).setTypeface(font6);
                }
                if (position == 7) {
                    ((TextView) view).setTypeface(font7);
                }
                return view;
            }
        };
        dataAdapterfont.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fonttype.setAdapter(dataAdapterfont);
        // Only the preview's typeface changes here; the font is baked into the video when done
        // draws the preview into a bitmap.
        fonttype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos == 0) {
                    overlayText.setTypeface(null);
                } else if (pos == 1) {
                    overlayText.setTypeface(font1);
                } else if (pos == 2) {
                    overlayText.setTypeface(font2);
                } else if (pos == 3) {
                    overlayText.setTypeface(font3);
                } else if (pos == 4) {
                    overlayText.setTypeface(font4);
                } else if (pos == 5) {
                    overlayText.setTypeface(font5);
                } else if (pos == 6) {
                    overlayText.setTypeface(font6);
                } else if (pos == 7) {
                    overlayText.setTypeface(font7);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        textInput = addTextEdit;
        // Tapping the edit box clears any previous text.
        addTextEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textInput.setText("");
            }
        });
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the typed text into the preview so its size and look can be checked
                // before confirming.
                overlayText.setText(textInput.getText().toString());
            }
        });

        selectColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for an empty string, so text made of only spaces is
                // accepted.
                if (textInput.getText().toString().matches("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.lbl_enter_text), Toast.LENGTH_SHORT).show();
                } else {
                    // The preview must already have a laid-out size to become a bitmap; if it has
                    // none, tapping done does nothing and the dialog stays open.
                    if (overlayText.getWidth() > 0 && overlayText.getHeight() > 0) {
                        overlayBitmap = Bitmap.createBitmap(overlayText.getWidth(), overlayText.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(overlayBitmap);

                        overlayText.setText(textInput.getText().toString());
                        overlayText.draw(canvas);

                        addBitmapOverlay(overlayBitmap);
                        // From here on the add button controls playback, so its label is set to
                        // match the player's current state.
                        if (K4LVideoTrimmer.player.isPlaying()) {
                            addButton.setText(R.string.btn_pause);
                        } else {
                            addButton.setText(R.string.btn_play);
                        }
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                // Only Back is consumed; the other keys go on to the dialog's views.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Writes into overlayText, so it must only be reached from the text dialog, after
     * showTextDialog has set that field. Cancelling leaves the current color unchanged.
     */
    public void showColorPicker() {

        int colorPickerInitial = Color.RED;

        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this,
                colorPickerInitial, true, new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onCancel(ColorPickerDialog d) {
            }

            @Override
            public void onColorSelected(ColorPickerDialog d, int color) {
                overlayText.setTextColor(color);
            }
        });

        colorPickerDialog.show();
    }

    /**
     * Returns to EditorActivity with the same video path and sets its static reloadVideo flag
     * before this activity finishes.
     */
    @Override
    public void onBackPressed() {
        EditorActivity.reloadVideo = true;
        Intent intent = new Intent(TouchDragActivity.this, EditorActivity.class);
        intent.putExtra("videofilename", videoPath);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Without an overlay the user is asked to add one first and no rendering starts.
        if (v.getId() == R.id.btnDone) {
            if (overlayBitmap != null) {
                // Output names come from the current time, so videos saved at different seconds
                // get different names.
                SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy");
                outputName = sdf.format(new Date());
                // A start and end of 0 together mean no range was chosen, so the full clip from 0
                // to maxDuration is used.
                if (MediaUtils.rangeStart == 0 && MediaUtils.rangeEnd == 0) {
                    MediaUtils.rangeStart = 0.0f;
                    MediaUtils.rangeEnd = maxDuration;
                    MediaUtils.rangeDuration = maxDuration;
                }
                if (mode == 11) {
                    outputPath = MediaUtils.videoRootPath
                            + "/VEditor/Videos/VidWatermark_" + outputName + ".mp4";
                } else if (mode == 12) {
                    outputPath = MediaUtils.videoRootPath
                            + "/VEditor/Videos/VidEmoji_" + outputName + ".mp4";
                }
                new CreateVideoTask().execute();

            } else {
                Toast.makeText(getApplicationContext(), R.string.toast_first_add_emoji, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btnadd) {
            // Once an overlay is placed the add button only plays or pauses, and no second overlay
            // can be added through it.
            if (overlayBitmap != null) {
                videoTrimmer.togglePlayPause();
                if (K4LVideoTrimmer.player.isPlaying()) {
                    addButton.setText(R.string.btn_pause);
                } else {
                    addButton.setText(R.string.btn_play);
                }
            } else {
                if (mode == 11) {
                    showTextDialog();
                } else if (mode == 12) {
                    showEmojiDialog();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_make);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        premiumStatus = prefs.getString("AppPremiumAddremove", "");

        Intent intent = getIntent();
        // The intent must carry videofilename, because Uri.parse and the later retriever and
        // ffmpeg calls all use this path.
        videoPath = intent.getStringExtra("videofilename");
        mode = intent.getIntExtra("position", 0);
        videoUri = Uri.parse(videoPath);

        setupViews();
        setupBackButton();

        emojiAdapter = new EmojiAdapter(getApplicationContext());

        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows a grid of emoji; tapping one decodes its drawable into overlayBitmap, places it as a
     * draggable overlay and closes the dialog.
     */
    public void showEmojiDialog() {
        Display display = getWindowManager().getDefaultDisplay();
        int displaywidth = display.getWidth();
        int displayheight = display.getHeight();

        int dialogWidth = displaywidth - 10;
        int dialogHeight;
        if (displaywidth > displayheight) {
            dialogHeight = (int) (displaywidth / 2.1);
        } else {
            dialogHeight = (int) (displayheight / 1.5);
        }

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_smiley);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // This second setLayout replaces the MATCH_PARENT size set just above, so the dialog gets
        // the same dimensions as the text dialog.
        dialog.getWindow().setLayout(dialogWidth, dialogHeight);

        GridView smileyGridview = (GridView) dialog.findViewById(R.id.gridSmiley);
        float dpValue = 100.0f;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Counts how many 100 dp columns fit across the screen: 1080 px at density 3.0 gives 1080
        // / 300 = 3.6, so 3 columns.
        int noOfColumns = (int) (getWindowManager().getDefaultDisplay().getWidth() / (displayMetrics.density * dpValue));
        // Six or more columns that would fit are cut to 4, while exactly 5 is kept; a screen
        // narrower than 100 dp gives 0.
        if (noOfColumns > 5) {
            smileyGridview.setNumColumns(4);
        } else {
            smileyGridview.setNumColumns(noOfColumns);
        }

        smileyGridview.setAdapter(emojiAdapter);
        dialog.show();
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        smileyGridview.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes EmojiAdapter.emojiIds directly, so the grid order must match
                // that array.
                overlayBitmap = BitmapFactory.decodeResource(getResources(), EmojiAdapter.emojiIds[position]);
                addBitmapOverlay(overlayBitmap);
                if (K4LVideoTrimmer.player.isPlaying()) {
                    addButton.setText(R.string.btn_pause);
                } else {
                    addButton.setText(R.string.btn_play);
                }
                dialog.dismiss();

            }
        });
    }

    public void setupBackButton() {
        // The header icon follows the same route as the system Back key.
        findViewById(R.id.imgicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs onPreExecute on the UI thread to show progress and write temp.png, then doInBackground,
     * which calls createVideo, then onPostExecute, which calls onCreationFinished. After
     * cancel(true) in onPreExecute, AsyncTask calls onCancelled rather than onPostExecute, so
     * MainActivity is not opened.
     */
    class CreateVideoTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TouchDragActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.pd_create_video));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Runs in onPreExecute, so the view capture happens on the UI thread before
            // doInBackground starts. The overlay is stretched to the first frame's pixel size so
            // it covers the video one-to-one. If one of the caught exceptions occurs, no new
            // temp.png is written, the user is told, and the task is cancelled.
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);

                Bitmap frame = retriever.getFrameAtTime();
                // On newer platform versions release declares IOException; a failure here is
                // ignored because the frame has already been read.
                try { retriever.release(); } catch (java.io.IOException e) { }
                Bitmap overlay = captureView(overlayView);
                int frameWidth = frame.getWidth();
                int frameHeight = frame.getHeight();

                Bitmap bitmap = Bitmap.createScaledBitmap(overlay, frameWidth,
                        frameHeight, false);
                saveTempImage(bitmap);
            } catch (IllegalArgumentException | NullPointerException e) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                cancel(true);
            }
        }

        /**
         * Runs on the background thread; the result is always null and it is not used later.
         */
        protected String createVideo(String... args) {
            FfmpegRunner.overlayVideo(videoPath, MediaUtils.videoRootPath + "/VEditor/temp/temp.png", outputPath);
            return null;
        }

        protected void onCreationFinished(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A successful run leaves for MainActivity rather than returning to the editor, and
            // this activity is finished.
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }

        @Override
        protected String doInBackground(String... args) {
            return createVideo(args);
        }

        @Override
        protected void onPostExecute(String result) {
            onCreationFinished(result);
        }
    }
}
