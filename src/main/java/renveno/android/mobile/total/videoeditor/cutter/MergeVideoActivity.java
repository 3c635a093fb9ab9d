/*
 * Lets the user pick up to five videos, set a trim range for each on a timeline, and merge them
 * into one file. onCreate feeds the opening video into a TrimData store, the add button opens a
 * gallery whose returned path is measured and fed to TrimData in onActivityResult, and each
 * thumbnail tap first saves the current clip's range. The done button works out one output size,
 * then FirstClipTask, a chain of ClipTask runs and MergeTask trim, scale and join the clips
 * through a temp folder, sharing clipIndex and outputPath. The result opens in a share screen, and
 * TempDirTask empties the temp folder.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.activity.ShareActivity;

import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.FfmpegRunner;
import renveno.android.mobile.total.videoeditor.cutter.trimvideo.K4LVideoTrimmer;
import renveno.android.mobile.total.videoeditor.cutter.trimvideo.view.TrimData;
import renveno.android.mobile.total.videomaker.slideshow.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MergeVideoActivity extends AppCompatActivity
  implements View.OnClickListener
{
  View pathContainer1;
  View pathContainer2;
  View pathContainer3;
  View pathContainer4;
  View pathContainer5;
  ImageView thumb1;
  ImageView thumb2;
  ImageView thumb3;
  ImageView thumb4;
  ImageView thumb5;
  SharedPreferences prefs;
  RelativeLayout rootLayout;
  ImageButton addVideoButton;
  String videoFileName;
  Uri videoUri;
  private K4LVideoTrimmer timeLineTrimmer;
  /**
   * Set to true just before the gallery is opened and back to false once a usable path comes back.
   */
  static boolean galleryPending = false;
  /**
   * Index of the clip now shown in the timeline; applyTrimRange saves the on-screen range under
   * this index before another clip is loaded or the merge starts.
   */
  int selectedIndex;
  float startTime = 0.0F;
  /**
   * Length of the last measured video in seconds, set by readVideoInfo and passed both to TrimData
   * and to the timeline.
   */
  float maxDuration;
  TrimData trimData = new TrimData();
  String selectedFilePath;
  /**
   * Index of the clip the task chain is processing; FirstClipTask resets it to 0 and each task
   * adds one when it finishes.
   */
  int clipIndex;
  int frameWidth;
  int frameHeight;
  double aspectRatio;
  /**
   * Target size as a "WxH" string, built in onClick from the clip sizes and passed to every
   * trim-and-scale call.
   */
  String outputResolution;
  /**
   * Reused by the tasks: each clip task points it at its temp file, and MergeTask then points it
   * at the final merged file.
   */
  String outputPath;
  ArrayList<String> tempPaths = new ArrayList();
  ArrayList<Integer> widths = new ArrayList();
  ArrayList<Integer> heights = new ArrayList();
  ArrayList<String> clipPaths = new ArrayList();
  ArrayList<Integer> durations = new ArrayList();
  ArrayList<Integer> indexList = new ArrayList();
  ProgressDialog progressDialog;
  String premiumStatus;
  ImageView doneButton;
  final Handler uiHandler = new Handler();

  /**
   * Reads startTime, maxDuration, frameWidth and frameHeight, so readVideoInfo must run on the
   * same path first or the previous clip's values are stored. startTime is never changed in this
   * class, so the start passed here is always 0. Both callers read the newest clip from the last
   * entry of getClipPaths right after this call.
   */
  public void configureTrimmer(String path)
  {
    this.trimData.setSource(path);
    this.trimData.setStart((int)this.startTime);
    this.trimData.setMaxDuration((int)this.maxDuration);
    this.trimData.setWidth(this.frameWidth);
    this.trimData.setHeight(this.frameHeight);
  }

  /**
   * Looks the timeline view up again on each call and does nothing to it if the layout has none.
   * Setting selectedIndex here is what ties later applyTrimRange calls to this clip.
   */
  void loadVideo(String path, int index)
  {
    this.selectedIndex = index;
    this.videoUri = Uri.parse(path);
    this.timeLineTrimmer = (K4LVideoTrimmer)findViewById(R.id.timeLine);
    if (this.timeLineTrimmer != null)
    {
      this.timeLineTrimmer.setMaxDuration(this.maxDuration);
      this.timeLineTrimmer.setVideoURI(this.videoUri);
      this.timeLineTrimmer.setVideoInformationVisibility(true);
    }
  }

  /**
   * Fills frameWidth, frameHeight and maxDuration for the given path and does nothing when the
   * path is null. If an IllegalArgumentException or NullPointerException is thrown, for example
   * when no frame can be read, any field not yet assigned keeps its value from the previous clip.
   * The retriever is released in every case.
   */
  public void readVideoInfo(String path)
  {
    if (path != null)
    {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try
      {
        retriever.setDataSource(getApplicationContext(), Uri.parse(path));
        // METADATA_KEY_DURATION is in milliseconds. It is divided by 1000 to give seconds, so
        // 12500 ms becomes 12.5.
        float duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // getFrameAtTime is called twice, once for the width and once for the height.
        this.frameWidth = retriever.getFrameAtTime().getWidth();
        this.frameHeight = retriever.getFrameAtTime().getHeight();
        this.maxDuration = duration / 1000.0F;
      }
      catch (IllegalArgumentException ex)
      {
      }
      catch (NullPointerException e)
      {
      }
      finally
      {
        try { retriever.release(); } catch (java.io.IOException e) { }
      }
    }
  }

  /**
   * Called before any clip switch, before the gallery opens and before the merge, so the range
   * edited on screen is kept for the clip in selectedIndex.
   */
  public void applyTrimRange(int index)
  {
    // Copies the trimmer's current range, MediaUtils.rangeStart as start and
    // MediaUtils.rangeDuration as end, into the entry at index. Both values are truncated to int.
    this.trimData.selectClip(index);
    this.trimData.setStartAt(index, (int)MediaUtils.rangeStart);
    this.trimData.selectClipIndex(index);
    this.trimData.setLengthAt(index, (int)MediaUtils.rangeDuration);
  }

  /**
   * The header icon goes the same way as the system back key.
   */
  public void setupBackButton()
  {
    ((ImageView)findViewById(R.id.imgicon)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        MergeVideoActivity.this.onBackPressed();
      }
    });
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 2 is the gallery opened by the add-video button. Paths of six characters or
    // fewer are ignored.
    if (requestCode == 2 && data != null)
    {
      this.selectedFilePath = data.getStringExtra("videofilemerge");
      if (this.selectedFilePath != null && this.selectedFilePath.length() > 6)
      {
        galleryPending = false;
        readVideoInfo(this.selectedFilePath);
        configureTrimmer(this.selectedFilePath);
        // The newest clip is the last entry, so with three clips this loads index 2 into the
        // timeline.
        loadVideo(this.trimData.getClipPaths().get(this.trimData.getClipPaths().size() - 1), this.trimData.getClipPaths().size() - 1);
        // For n clips, thumbnails 1 to n are reloaded and container n is made visible; with three
        // clips thumb1 to thumb3 are filled and pathContainer3 is shown.
        if (this.trimData.getClipPaths().size() == 1)
          Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(0)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb1);
        else if (this.trimData.getClipPaths().size() == 2)
        {
          Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(0)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb1);
          Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(1)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb2);
          this.pathContainer2.setVisibility(View.VISIBLE);
        }
        else if (this.trimData.getClipPaths().size() == 3)
        {
          Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(0)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb1);
          Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(1)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb2);
          Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(2)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb3);
          this.pathContainer3.setVisibility(View.VISIBLE);
        }
        else if (this.trimData.getClipPaths().size() == 4)
        {
          Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(0)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb1);
          Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(1)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb2);
          Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(2)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb3);
          Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(3)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb4);
          this.pathContainer4.setVisibility(View.VISIBLE);
        }
        else if (this.trimData.getClipPaths().size() == 5)
        {
          Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(0)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb1);
          Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(1)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb2);
          Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(2)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb3);
          Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(3)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb4);
          Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(4)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb5);
          this.pathContainer5.setVisibility(View.VISIBLE);
        }
      }
    }
    // A RESULT_OK from the share screen started by MergeTask closes this screen with the same
    // result.
    if ((resultCode == RESULT_OK) && (requestCode == 101))
    {
      setResult(RESULT_OK);
      finish();
    }
  }

  /**
   * Reopens the editor with the video this screen was started with and sets its reload flag.
   */
  public void onBackPressed()
  {
    EditorActivity.reloadVideo = true;
    Intent intent = new Intent(this, EditorActivity.class);
    intent.putExtra("videofilename", this.videoFileName);
    startActivity(intent);
    finish();super.onBackPressed();
  }

  /**
   * Done saves the range and starts the merge, add opens the gallery, and the five thumbnail
   * containers switch the timeline to their clip when that clip exists.
   */
  public void onClick(View view)
  {
    if (view.getId() == R.id.btnDone)
    {
      // The range of the clip on screen has to be stored before the starts and lengths are read and
      // handed to the clip tasks. Without this step the last clip keeps its old range.
      applyTrimRange(this.selectedIndex);
      Log.e("video min value", trimData.getStarts() + "");
      Log.e("video max value", trimData.getLengths() + "");
      try
      {
        // The smallest and largest width and height are found over all clips, starting from the
        // first entry.
        int minWidth = trimData.getWidths().get(0).intValue();
        int maxWidth = trimData.getWidths().get(0).intValue();
        for (Integer width : trimData.getWidths()) {
          if (width < minWidth)
            minWidth = width;
          if (width > maxWidth)
            maxWidth = width;
        }
        int minHeight = trimData.getHeights().get(0).intValue();
        int maxHeight = trimData.getHeights().get(0).intValue();
        for (Integer height : trimData.getHeights()) {
          if (height < minHeight)
            minHeight = height;
          if (height > maxHeight)
            maxHeight = height;
        }
        // Common output size for all clips, scaled by the ratio of the largest width to the largest height
        this.aspectRatio = (double) maxWidth / maxHeight;
        // Worked example for landscape clips: widths 1920 and 1280 with heights 1080 and 720 give
        // an aspectRatio of about 1.78, minHeight 720 and scaledSide (int)(720 × 1.78) = 1280. The
        // string is built as width "x" height, so it reads "1280x720".
        int scaledSide;
        if (this.aspectRatio > 1.0D)
          scaledSide = (int) (minHeight * this.aspectRatio);
        else if (this.aspectRatio < 1.0D)
        {
          scaledSide = (int)(minWidth / this.aspectRatio);
          minHeight = minWidth;
        }
        else
        {
          // Square case: sides 1080 and 720 give an aspectRatio of 1.0, so both sides become 720
          // and the string reads "720x720".
          scaledSide = minHeight;
          minHeight = minWidth;
        }
        this.outputResolution = this.aspectRatio > 1.0D ? (scaledSide + "x" + minHeight) : (minHeight + "x" + scaledSide);
      } catch (ArithmeticException ex) {
      }
      // FirstClipTask always hands on to ClipTask, so the chain needs at least two clips; with one
      // clip only a message is shown.
      if (this.trimData.getClipPaths().size() > 1)
        new FirstClipTask().execute(new String[0]);
      else
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_at_least_two_videoselect), Toast.LENGTH_SHORT).show();
    } else if (view.getId() == R.id.btnaddvideo)
    {
      applyTrimRange(this.selectedIndex);
      // Playback is paused so the video does not keep running behind the gallery screen.
      if (K4LVideoTrimmer.videoView.isPlaying())
        this.timeLineTrimmer.pauseVideo();
      // The layout has five thumbnail slots, so a sixth clip is refused.
      if (this.trimData.getClipPaths().size() < 5)
      {
        Intent intent = new Intent(this, GallaryActivity.class);
        galleryPending = true;
        startActivityForResult(intent, 2);
      }
      else
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_max_5_video_merge), Toast.LENGTH_SHORT).show();
    }
    else if (view.getId() == R.id.mvideopath1)
    {
      // A slot with no clip behind it is ignored, and the current range is saved before the other
      // clip replaces it.
      if (this.trimData.getClipPaths().size() >= 1)
      {
        applyTrimRange(this.selectedIndex);
        loadVideo(this.trimData.getClipPaths().get(0), 0);
      }
    }
    else if (view.getId() == R.id.mvideopath2)
    {
      if (this.trimData.getClipPaths().size() >= 2)
      {
        applyTrimRange(this.selectedIndex);
        loadVideo(this.trimData.getClipPaths().get(1), 1);
      }
    }
    else if (view.getId() == R.id.mvideopath3)
    {
      if (this.trimData.getClipPaths().size() >= 3)
      {
        applyTrimRange(this.selectedIndex);
        loadVideo(this.trimData.getClipPaths().get(2), 2);
      }
    }
    else if (view.getId() == R.id.mvideopath4)
    {
      if (this.trimData.getClipPaths().size() >= 4)
      {
        applyTrimRange(this.selectedIndex);
        loadVideo(this.trimData.getClipPaths().get(3), 3);
      }
    }
    else if ((view.getId() == R.id.mvideopath5) &&
            (this.trimData.getClipPaths().size() == 5))
    {
      applyTrimRange(this.selectedIndex);
      loadVideo(this.trimData.getClipPaths().get(4), 4);
    }
  }

  /**
   * Every TrimData list is reset before the opening video is measured and stored, so clips from an
   * earlier session do not carry over. The last clip, here the only one, is then loaded into the
   * timeline, and TempDirTask empties the temp folder before any merge writes to it.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_merge_video);
    // Keeps the screen on and makes the window fullscreen.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    // Read into premiumStatus with an empty string as the default when the key is missing.
    this.premiumStatus = this.prefs.getString("AppPremiumAddremove", "");
    // The same name is passed back to the editor when this screen is left.
    this.videoFileName = getIntent().getStringExtra("videofilename");
    this.videoUri = Uri.parse(this.videoFileName);
    this.trimData.resetSource();
    this.trimData.resetStart();
    this.trimData.resetLength();
    this.trimData.resetWidth();
    this.trimData.resetHeight();
    this.trimData.resetClips();
    readVideoInfo(this.videoFileName);
    configureTrimmer(this.videoFileName);
    this.pathContainer1 = findViewById(R.id.mvideopath1);
    this.pathContainer2 = findViewById(R.id.mvideopath2);
    this.pathContainer3 = findViewById(R.id.mvideopath3);
    this.pathContainer4 = findViewById(R.id.mvideopath4);
    this.pathContainer5 = findViewById(R.id.mvideopath5);
    this.rootLayout = (RelativeLayout)findViewById(R.id.layout);
    this.thumb1 = (ImageView)this.pathContainer1.findViewById(R.id.videopath);
    this.thumb2 = (ImageView)this.pathContainer2.findViewById(R.id.videopath);
    this.thumb3 = (ImageView)this.pathContainer3.findViewById(R.id.videopath);
    this.thumb4 = (ImageView)this.pathContainer4.findViewById(R.id.videopath);
    this.thumb5 = (ImageView)this.pathContainer5.findViewById(R.id.videopath);
    this.addVideoButton = (ImageButton)findViewById(R.id.btnaddvideo);
    this.doneButton = (ImageView)findViewById(R.id.btnDone);
    this.addVideoButton.setOnClickListener(this);
    this.doneButton.setOnClickListener(this);
    this.pathContainer1.setOnClickListener(this);
    this.pathContainer2.setOnClickListener(this);
    this.pathContainer3.setOnClickListener(this);
    this.pathContainer4.setOnClickListener(this);
    this.pathContainer5.setOnClickListener(this);
    if (this.trimData.getClipPaths().size() == 1)
      Glide.with(getApplicationContext()).load(this.trimData.getClipPaths().get(0)).placeholder(R.drawable.overlay).centerCrop().into(this.thumb1);
    loadVideo(this.trimData.getClipPaths().get(this.trimData.getClipPaths().size() - 1), this.trimData.getClipPaths().size() - 1);
    setupBackButton();
    new TempDirTask().execute(new String[0]);
  }

  protected void onPause()
  {
    super.onPause();
  }

  protected void onResume()
  {
    super.onResume();
  }

  // Trims and scales the remaining clips one after another, then starts the merge
  class ClipTask extends AsyncTask<String, Void, String>
  {
    ClipTask()
    {
    }

    protected void onPreExecute()
    {
      super.onPreExecute();
      // Each clip gets its own temp file named after its index, such as Vid_1.mp4 and Vid_2.mp4,
      // and the path is appended to the list MergeTask later joins, in clip order.
      MergeVideoActivity.this.outputPath = MediaUtils.videoRootPath + "/VEditor/temp/Vid_" + MergeVideoActivity.this.clipIndex + ".mp4";
      MergeVideoActivity.this.trimData.getOutputPaths().add(MergeVideoActivity.this.outputPath);
    }

    protected String doInBackground(String[] params) {
      // Runs off the UI thread and reads the clip's stored start and length as strings.
      FfmpegRunner.trimAndScale(MergeVideoActivity.this.trimData.getClipPaths().get(MergeVideoActivity.this.clipIndex), MergeVideoActivity.this.trimData
              .getStarts().get(MergeVideoActivity.this.clipIndex) + "", MergeVideoActivity.this.trimData.getLengths().get(MergeVideoActivity.this.clipIndex) + "", MergeVideoActivity.this.outputResolution, MergeVideoActivity.this.outputPath);
      return null;
    }

    /**
     * With three clips, FirstClipTask handles index 0, this task handles 1 and then 2, and when
     * clipIndex reaches 3, equal to the clip count, MergeTask starts instead. The clips are
     * therefore processed one at a time and never in parallel.
     */
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      MergeVideoActivity.this.clipIndex += 1;
      if (MergeVideoActivity.this.trimData.getClipPaths().size() > MergeVideoActivity.this.clipIndex)
        new ClipTask().execute(new String[0]);
      else
        new MergeVideoActivity.MergeTask().execute(new String[0]);
    }
  }

  /**
   * Joins the temp outputs into one file under the Videos folder and hands it to the share screen.
   */
  class MergeTask extends AsyncTask<String, Void, String>
  {
    MergeTask()
    {
    }

    protected void onPreExecute() {
      super.onPreExecute();
      // The file name carries the time first, then the day, so merges on the same day sort apart.
      String timestamp = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date());
      MergeVideoActivity.this.outputPath = MediaUtils.videoRootPath + "/VEditor/Videos/VidMerge_" + timestamp + ".mp4";
    }

    protected String doInBackground(String[] params) {
      FfmpegRunner.mergeVideos(MergeVideoActivity.this.trimData.getOutputPaths(), MergeVideoActivity.this.outputPath);
      return null;
    }

    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      if (MergeVideoActivity.this.progressDialog != null)
        MergeVideoActivity.this.progressDialog.dismiss();
      // The temp clips are no longer needed once the merged file exists, so the folder is cleared
      // again.
      new TempDirTask().execute(new String[0]);
      // The share screen is given the result through MyApplication.outputPath and an extra marking
      // it as video; its result code 101 is handled in onActivityResult.
      MyApplication.outputPath = MergeVideoActivity.this.outputPath;
      Intent intent = new Intent(MergeVideoActivity.this.getApplicationContext(), ShareActivity.class).putExtra("isMP3", 0);
      MergeVideoActivity.this.startActivityForResult(intent, 101);
    }
  }

  // Clears the temp folder and recreates it empty
  class TempDirTask extends AsyncTask<String, Void, String>
  {
    TempDirTask()
    {
    }

    protected String doInBackground(String[] params) {
      // Deletion runs on the background thread, while the folder is recreated on the UI thread
      // once deletion ends.
      MediaUtils.deleteRecursively(new File(MediaUtils.videoRootPath + "/VEditor/temp/"));
      return null;
    }

    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      if (!new File(MediaUtils.videoRootPath + "/VEditor/temp/").exists())
        new File(MediaUtils.videoRootPath + "/VEditor/temp/").mkdir();
    }
  }

  /**
   * Starts the chain: it shows the progress dialog, trims and scales clip 0 into Vid_0.mp4 and
   * then hands on to ClipTask.
   */
  class FirstClipTask extends AsyncTask<String, Void, String>
  {
    FirstClipTask()
    {
    }

    protected void onPreExecute() {
      super.onPreExecute();
      MergeVideoActivity.this.clipIndex = 0;
      MergeVideoActivity.this.progressDialog = new ProgressDialog(MergeVideoActivity.this);
      MergeVideoActivity.this.progressDialog.setTitle("" + MergeVideoActivity.this.getResources().getString(R.string.pd_merge_video_title));
      MergeVideoActivity.this.progressDialog.setMessage("" + MergeVideoActivity.this.getResources().getString(R.string.pd_merge_video_title));
      MergeVideoActivity.this.progressDialog.setIndeterminate(true);
      // The dialog cannot be cancelled and is dismissed only when MergeTask finishes.
      MergeVideoActivity.this.progressDialog.setCancelable(false);
      MergeVideoActivity.this.progressDialog.getWindow().setGravity(Gravity.CENTER);
      MergeVideoActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      MergeVideoActivity.this.progressDialog.show();
      MergeVideoActivity.this.outputPath = MediaUtils.videoRootPath + "/VEditor/temp/Vid_" + MergeVideoActivity.this.clipIndex + ".mp4";
      // The first temp path is stored through setOutputPath, while ClipTask adds the later ones
      // with getOutputPaths().add.
      MergeVideoActivity.this.trimData.setOutputPath(MergeVideoActivity.this.outputPath);
    }

    protected String doInBackground(String[] params) {
      FfmpegRunner.trimAndScale(MergeVideoActivity.this.trimData.getClipPaths().get(MergeVideoActivity.this.clipIndex), MergeVideoActivity.this.trimData
              .getStarts().get(MergeVideoActivity.this.clipIndex) + "", MergeVideoActivity.this.trimData.getLengths().get(MergeVideoActivity.this.clipIndex) + "", MergeVideoActivity.this.outputResolution, MergeVideoActivity.this.outputPath);
      return null;
    }

    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      MergeVideoActivity.this.clipIndex += 1;
      // ClipTask is started without any check on the clip count, which is why onClick requires
      // more than one clip.
      new MergeVideoActivity.ClipTask().execute(new String[0]);
    }
  }
}
