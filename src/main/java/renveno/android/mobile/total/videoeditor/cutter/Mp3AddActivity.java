/*
 * Lets the user pick an audio track from the media store, preview it, choose a sub-range of it,
 * and merge it into the video named by the "videofilename" extra. onCreate reads that extra and
 * binds the views. The add button opens the picker, and onActivityResult turns the picked Uri into
 * a path and calls setupAudioPlayer. That method builds the player, the range bar and a
 * once-a-second refresh loop in updateSeekBar. The chosen audio and video ranges are shared
 * through static MediaUtils fields. The done button fills in default ranges and runs AddMp3Task,
 * whose result opens ShareActivity with request code 101; an OK result from it ends this activity
 * with RESULT_OK.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.activity.ShareActivity;

import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.FfmpegRunner;
import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.RangeSeekBar;
import renveno.android.mobile.total.videoeditor.cutter.trimvideo.K4LVideoTrimmer;
import renveno.android.mobile.total.videomaker.slideshow.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Mp3AddActivity extends AppCompatActivity implements
android.view.View.OnClickListener
{
  /**
   * Starts as an empty player from the constructor; setupAudioPlayer releases it and replaces it
   * with one created for the picked track.
   */
  MediaPlayer mediaPlayer;
  /**
   * Request code of the audio picker, matched in onActivityResult; 101 is used for ShareActivity.
   */
  public final int pickRequestCode = 1;
  SharedPreferences preferences;
  /**
   * Read from preferences key "AppPremiumAddremove" in onCreate, with "" when the key is absent.
   */
  String premiumStatus;
  
  Button addAudioButton;
  ImageView playButton;
  ImageView removeButton;
  ImageView doneButton;
  private TextView audioPathText;
  private TextView rangeStartText;
  private TextView rangeEndText;
  /**
   * Playback position in milliseconds, refreshed on each tick and shown as the elapsed time.
   */
  private long currentPositionMs;
  private long audioDurationMs;
  private SeekBar audioSeekBar;
  private TextView timeText;
  private String audioPath;
  private final Handler handler;
  LinearLayout audioPlayPart;
  LinearLayout rangeSeekbarContainer;
  /**
   * Formatted from a negative millisecond difference; the minus signs are stripped before display.
   */
  private String remainingTime;
  /**
   * Chosen by taps on timeText: true shows the remaining time, false the elapsed time.
   */
  boolean showRemaining;
  /**
   * Its parity tells the play button what to do: odd means the next tap resumes, even means it
   * pauses.
   */
  int playToggleCount;
  int timeToggleCount;
  Uri videoUri;
  LinearLayout rangeSeekLayout;
  /**
   * Lower bound of the range bar, in seconds; it is 0 and is not changed here.
   */
  float rangeStartValue;
  /**
   * Whole seconds of the track: the millisecond duration is divided as an int before it becomes a
   * float, so 65 500 ms gives 65.0.
   */
  float audioDurationSec;
  private MediaUtils timeFormatter;//time formatter
  /**
   * Taken from MyApplication.scaleRatio at construction; it bounds the timeline and serves as the
   * full video range.
   */
  float maxDuration;
  String outputPath;
  private K4LVideoTrimmer timeLine;
  String videoFileName;
  ProgressDialog progressDialog;

  /**
   * The Handler binds to the constructing thread, which for an activity is the main thread, so its
   * posted ticks may touch views.
   */
  public Mp3AddActivity()
  {
    this.rangeStartValue = 0.0F;
    this.playToggleCount = 0;
    this.timeToggleCount = 0;
    this.audioDurationMs = 0L;
    this.handler = new Handler();
    this.maxDuration = MyApplication.scaleRatio;
    this.mediaPlayer = new MediaPlayer();
    this.currentPositionMs = 0L;
  }
  
  /**
   * Seek bar progress is in milliseconds, because its max is the player's duration, so it maps
   * straight to seekTo; while paused the touch only moves the thumb.
   */
  private void seekToProgress(View view)
  {
    if (this.mediaPlayer.isPlaying())
      this.mediaPlayer.seekTo(((SeekBar) view).getProgress());
  }
  
  /**
   * Queries the DATA column through CursorLoader.loadInBackground, which runs on the calling
   * thread. When a row exists, its file path is returned. Otherwise, if the Uri's path names an
   * existing file, a new audio row is inserted with DATA set to the Uri string, and the path part
   * of the new content Uri is returned. The query uses the application context; the context
   * argument is used only for the insert.
   */
  public String getPathFromUri(Context context, Uri  uri){
		Cursor cursor = null;
		String result = null;
		try {
			String path = uri.toString();
			cursor = new CursorLoader(getApplicationContext(), uri, new String[]{MediaStore.Images.Media.DATA},null,null, null).loadInBackground();
			if(cursor != null && cursor.moveToFirst()){
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				result = cursor.getString(column_index);
			} else {
				// A Uri without a path makes new File throw NullPointerException, which the catch
				// turns into a null result.
				File file = new File(uri.getPath());
				if(file.exists()){
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, path);
					Uri uriMp3 = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
					result = uriMp3.getPath();
				}
			}
		}catch(NullPointerException e){
			// no path could be resolved; null is returned
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return result;
  }
  
	
	/**
	 * Must run after setContentView and after videoUri is set, since the timeline receives it.
	 * Only the add and done buttons get listeners here; play, remove and time listeners are set in
	 * setupAudioPlayer.
	 */
	void bindViews(){
		audioPlayPart = (LinearLayout) findViewById(R.id.llAudioPlayPart);
		rangeSeekbarContainer = (LinearLayout)findViewById(R.id.llrangeSeekbar);
		addAudioButton = (Button) findViewById(R.id.btnAddAudioPlayer);
		timeText = (TextView) findViewById(R.id.txtTimeSet);
		playButton = (ImageView)findViewById(R.id.btnAudioPlay);
		audioPathText = (TextView) findViewById(R.id.txtAudioPath);
		removeButton = (ImageView)findViewById(R.id.btnRemoveAudio);
		audioSeekBar = (SeekBar)findViewById(R.id.seekAudioBar);
		rangeStartText = (TextView) findViewById(R.id.txtRangeStart);
		rangeEndText = (TextView)findViewById(R.id.txtRangeEnd);
		doneButton = (ImageView)findViewById(R.id.btnDone);
		
		timeLine = (K4LVideoTrimmer)findViewById(R.id.timeLine);
		if (timeLine != null) {
			timeLine.setMaxDuration(maxDuration);
			timeLine.setVideoURI(videoUri);
			timeLine.setVideoInformationVisibility(true);
		}
		doneButton.setOnClickListener(this);
		addAudioButton.setOnClickListener(this);
	}
	  
  /**
   * Called after each successful pick: it hides the add button, shows the player and range rows,
   * and starts playback at once.
   */
  void setupAudioPlayer()
  {
  	addAudioButton.setVisibility(View.GONE);
    this.audioPlayPart.setVisibility(View.VISIBLE);
    this.rangeSeekbarContainer.setVisibility(View.VISIBLE);
    try {
	    if (this.audioPath != null)
	    {
	      // the player of the empty start or of a removed track is let go first
	      if (this.mediaPlayer != null)
	        this.mediaPlayer.release();
	      this.mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(this.audioPath));
	      // Text after the last '/'; with no '/', lastIndexOf gives -1 and the whole path is used.
	      String name = this.audioPath.substring(this.audioPath.lastIndexOf("/") + 1);
	      // A 25-character name shows its first 20 characters plus "...mp3". Any shorter non-empty
	      // name is shown as is, and a path ending in '/' clears the label.
	      if (name.length() > 20)
	      {
	        this.audioPathText.setText(name.substring(0, 20) + "...mp3");
	      }
	      else if ((name.length() > 0) && (name.length() <= 30)){
	    	  this.audioPathText.setText(name);
	      }else{
	    	  this.audioPathText.setText("");
	      }
	      
	      audioDurationSec = this.mediaPlayer.getDuration() / 1000;
	      this.rangeEndText.setText(MediaUtils.formatDuration((long) (1000.0F * audioDurationSec)));
	    }
    }catch(StringIndexOutOfBoundsException e){
    	Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
    }catch(NumberFormatException e){
    	
    }catch(NullPointerException e){
    	Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
    }
    // Range bar in seconds from rangeStartValue to the track length. A new bar is added to
    // layoutRangeSeekbar on each call; the remove button empties that layout, so bars do not pile
    // up.
    RangeSeekBar rangeSeekBar = new RangeSeekBar<Float>(
    		Float.valueOf(this.rangeStartValue),
    		Float.valueOf(this.audioDurationSec), 
    		Mp3AddActivity.this);
    rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
		
		@Override
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {
			MediaUtils.audioStart = minValue.floatValue();
			// audioDuration is the length of the range, not its end: handles at 10 and 40 give
			// audioStart 10 and audioDuration 30.
			MediaUtils.audioDuration = maxValue.floatValue() - minValue.floatValue();
			// Handles hold seconds, while formatDuration takes milliseconds, hence the factor
			// 1000.
			Mp3AddActivity.this.rangeStartText.setText(MediaUtils.formatDuration((long) (1000F * minValue.floatValue())));
			Mp3AddActivity.this.rangeEndText.setText(MediaUtils.formatDuration((long) (1000F * maxValue.floatValue())));
		}
	});    
    
    rangeSeekLayout = (LinearLayout)findViewById(R.id.layoutRangeSeekbar);
	rangeSeekLayout.addView(rangeSeekBar);
	// A new bar has the whole audio chosen, so the range of an earlier audio is dropped.
	MediaUtils.audioStart = this.rangeStartValue;
	MediaUtils.audioDuration = this.audioDurationSec - this.rangeStartValue;
    
    try{
	    // Max is set in milliseconds so that getCurrentPosition values can be used directly as
	    // progress.
	    this.audioSeekBar.setMax(this.mediaPlayer.getDuration());
	    this.audioDurationMs = this.mediaPlayer.getDuration();
	    this.currentPositionMs = this.mediaPlayer.getCurrentPosition();
	    this.mediaPlayer.start();
	    this.playButton.setImageResource(R.drawable.pause);
	    // Starts the refresh loop that follows playback.
	    updateSeekBar();
	    this.audioSeekBar.setOnTouchListener(new View.OnTouchListener()
	    {
	      public boolean onTouch(View view, MotionEvent motionEvent)
	      {
	        Mp3AddActivity.this.seekToProgress(view);
	        // Returning false lets the SeekBar still handle the touch and move its thumb.
	        return false;
	      }
	    });
	    this.playButton.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View view)
	      {
	    	// Playback is already running after setup, so the first tap (count 1) pauses and the
	    	// second (count 2) resumes.
	    	Mp3AddActivity.this.playToggleCount+=1;
	        if (Mp3AddActivity.this.playToggleCount % 2 != 0)
	        {
	          Mp3AddActivity.this.mediaPlayer.pause();
	          Mp3AddActivity.this.audioSeekBar.setProgress(Mp3AddActivity.this.mediaPlayer.getCurrentPosition());
	          Mp3AddActivity.this.playButton.setImageResource(R.drawable.playbtn);
	        }
	        else
	        {
	          Mp3AddActivity.this.mediaPlayer.start();
	          Mp3AddActivity.this.updateSeekBar();
	          Mp3AddActivity.this.playButton.setImageResource(R.drawable.pause);
	        }
	      }
	    });
	    this.removeButton.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View view)
	      {
	        if (Mp3AddActivity.this.mediaPlayer.isPlaying())
	          Mp3AddActivity.this.mediaPlayer.pause();
	        // The player is paused, not released; the next setupAudioPlayer releases it. A null
	        // audioPath makes the done button show a toast, and the reset count makes the next
	        // track's first tap pause.
	        Mp3AddActivity.this.audioPath = null;
	        Mp3AddActivity.this.playToggleCount = 0;
	        Mp3AddActivity.this.rangeSeekLayout.removeAllViews();
	        Mp3AddActivity.this.audioPlayPart.setVisibility(View.GONE);
	        Mp3AddActivity.this.rangeSeekbarContainer.setVisibility(View.GONE);
	        addAudioButton.setVisibility(View.VISIBLE);
	      }
	    });
	    this.timeText.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View view)
	      {
	    	// Odd tap counts show the remaining time and even counts the elapsed time; the change
	    	// appears on the next tick.
	    	Mp3AddActivity.this.timeToggleCount += 1;
	        if (Mp3AddActivity.this.timeToggleCount % 2 != 0)
	        {
	          Mp3AddActivity.this.showRemaining = true;
	        }
	        else
	        {
	          Mp3AddActivity.this.showRemaining = false;
	        }
	      }
	    });
    }catch(NumberFormatException e){
    	
    }catch(NullPointerException e){
    	Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
    }
  }
  
  /**
   * Sets the progress and, while playing, posts a tick one second later. The tick first calls this
   * method again, which keeps the loop alive, then updates the time label. Once the player is not
   * playing, no further tick is posted.
   */
  public void updateSeekBar()
  {
	  try{
	  this.audioSeekBar.setProgress(this.mediaPlayer.getCurrentPosition());
	    if (this.mediaPlayer.isPlaying()){
	    	this.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Mp3AddActivity.this.updateSeekBar();
					Mp3AddActivity.this.currentPositionMs = Mp3AddActivity.this.mediaPlayer.getCurrentPosition();
					// Position minus duration is negative, for example 30 000 - 90 000 = -60 000,
					// so the formatted value is made positive and "-" is put back in front.
					Mp3AddActivity.this.remainingTime = MediaUtils.formatDurationAlt(Mp3AddActivity.this.mediaPlayer.getCurrentPosition() - Mp3AddActivity.this.mediaPlayer.getDuration());
					String stringTime = Mp3AddActivity.this.remainingTime.replaceAll("-", "");
					if(Mp3AddActivity.this.showRemaining){
						Mp3AddActivity.this.timeText.setText(("-" + stringTime));
					}
					else{
						Mp3AddActivity.this.timeText.setText(MediaUtils.formatDuration(Mp3AddActivity.this.currentPositionMs));
					}
					// True when playback stopped between ticks, by a pause or at the end of the
					// track.
					if(!Mp3AddActivity.this.mediaPlayer.isPlaying()){
						Mp3AddActivity.this.playButton.setImageResource(R.drawable.playbtn);
						// an odd count, as after a pause, so a track played to its end starts on the next tap
						Mp3AddActivity.this.playToggleCount = 1;
					}
				}
			}, 1000L);
	    }
	    else
	    {
	      // A tick that finds the player stopped leaves the thumb at 0, also after a pause.
	      this.mediaPlayer.pause();
	      this.audioSeekBar.setProgress(0);
	    }
	  }catch(NumberFormatException e){
    	
	  }catch(NullPointerException e){
    	Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
	  }
  }

	/**
	 * Handles two results: the audio picker and ShareActivity (101).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the audio picker.
		if (requestCode == pickRequestCode) {
			if (resultCode == RESULT_OK) {
				Uri audioUri = data.getData();						
				// A path that cannot be resolved leaves the player rows hidden, and nothing else
				// happens.
				audioPath = getPathFromUri(getApplicationContext(), audioUri);
				if (audioPath != null)
					setupAudioPlayer();
			}
		}
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 101:
				// ShareActivity returned OK, so this activity closes and passes OK on to its
				// caller.
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	  
  /**
   * Pauses any playback and always reports RESULT_OK, whether or not a merge took place.
   */
  @Override
  public void onBackPressed() {
	  try{
		  if(mediaPlayer.isPlaying()){
			  mediaPlayer.pause();
		  }
	  }catch(NullPointerException e){}
	  setResult(RESULT_OK);
	  finish();
  }
  	  
  public void onClick(View view) {
	if (view.getId() == R.id.btnAddAudioPlayer) {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, pickRequestCode);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
		}
	} else if (view.getId() == R.id.btnDone) {
		try{
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
			}
		}catch(NullPointerException e){
		
		}
		// Name made of the hour-minute-second and day-month-year of the click, under
		// MediaUtils.videoRootPath; two merges in the same second get the same name.
		outputPath = MediaUtils.videoRootPath + "/VEditor/Videos/VidAddMp3_" + new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy").format(new Date()) + ".mp4";
		// A 0..0 video range is treated as untouched, and the whole video is used.
		if((MediaUtils.rangeStart == 0) && (MediaUtils.rangeEnd == 0)){
			MediaUtils.rangeStart = 0;
			MediaUtils.rangeEnd = maxDuration;
			MediaUtils.rangeDuration = maxDuration;
		}
		// Reached when no range bar set the audio fields; the whole track length in seconds is
		// used.
		if((MediaUtils.audioStart == 0) && (MediaUtils.audioDuration == 0)){
			MediaUtils.audioStart = 0;
			MediaUtils.audioDuration = audioDurationSec;
		}
		if (audioPath != null) {
			// The merge runs on the AsyncTask's worker thread behind a progress dialog.
			new AddMp3Task().execute();
		} else {
			Toast.makeText(getApplicationContext(), R.string.toast_first_select_audio, Toast.LENGTH_SHORT).show();
		}
	}
  }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window is kept on and made fullscreen before the extra is read.
		setContentView(R.layout.activity_mp3_add);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		premiumStatus = preferences.getString("AppPremiumAddremove", "");
		Intent intent = getIntent();
		videoFileName = intent.getStringExtra("videofilename");
		// Uri.parse throws on a null string, so the "videofilename" extra must be present; it is
		// parsed before bindViews because the timeline needs it.
		videoUri = Uri.parse(videoFileName);
		bindViews();
		setupBackButton();
	}
	  
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the seek bar's ticks stop before the player they read is let go
		handler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null)
			mediaPlayer.release();
	}
	
	/**
	 * The top icon behaves like the back key: it pauses and finishes with RESULT_OK.
	 */
	public void setupBackButton()
	{
		ImageView imageView = (ImageView) findViewById(R.id.imgicon);
		imageView.setOnClickListener(new android.view.View.OnClickListener() {

		    public void onClick(View view) {
		        onBackPressed();
		    }
		});
	}

	/**
	 * onPreExecute shows a spinner that cannot be cancelled. doInBackground and onPostExecute
	 * forward to addMp3InBackground and onTaskFinished.
	 */
	class AddMp3Task extends AsyncTask<String, String, String>
	{

		protected String addMp3InBackground(String[] params)
		{
			// Blocks the worker thread until the FFmpeg merge of the video and audio into
			// outputPath returns.
			FfmpegRunner.mergeAudioVideo(videoFileName,audioPath,outputPath);
			return null;
		}

		protected void onTaskFinished(String params)
		{
			super.onPostExecute(params);
			// The IllegalArgumentException from dismiss is caught and dismiss is called again.
			if(progressDialog!=null){
				try{
					progressDialog.dismiss();
				}catch (IllegalArgumentException e){
					progressDialog.dismiss();
				}
			}
			// The result path is passed through the shared MyApplication field, not through the
			// intent.
			MyApplication.outputPath = outputPath;
			startActivityForResult(new Intent(getApplicationContext(), ShareActivity.class).putExtra("isMP3", 0), 101);
		}

		@Override
		protected String doInBackground(String[] params) {
			return addMp3InBackground(params);
		}

		@Override
		protected void onPostExecute(String str) {
			onTaskFinished(str);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Mp3AddActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.pd_adding_mp3));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
	}

}
