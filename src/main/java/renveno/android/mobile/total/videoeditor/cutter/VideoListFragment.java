/*
 * Shows the shared video path list and, on a tap, opens a menu dialog whose buttons play, edit,
 * rename, share or delete the video at that position. Every action looks up MediaUtils.videoPaths
 * by the tapped position, so that list must be loaded before this screen opens and must stay
 * aligned with the adapter. Rename and delete clear the list, reload it from disk and then notify
 * the adapter. Playing first asks another app to view the file; only if none can does it open an
 * in-app player dialog, whose seek bar and labels a self-rescheduling Runnable refreshes.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

import creative.tech.videoeditor.R;
import renveno.android.mobile.total.videoeditor.cutter.adapters.VideoListAdapter;
import renveno.android.mobile.total.videoeditor.cutter.dialogs.DialogBuilder;
import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.PathUtils;

public class VideoListFragment extends Fragment {

	Uri videoUri;
	/**
	 * videoView, playButton, seekBar and the time labels are set only when the in-app player
	 * opens, and progressUpdater reads them, so the updater must not run before that.
	 */
	VideoView videoView;
	AudioManager audioManager;
	ImageButton playButton,editButton;
	private SeekBar seekBar;
	private TextView positionText;
	private TextView durationText;
	/**
	 * menuHeight is derived from the screen size in onCreateView and sizes both dialogs.
	 */
	int screenHeight,menuHeight,screenWidth;
	CardView welcomeCard;

	VideoListAdapter adapter;
	/**
	 * Static, so the list view of the most recently created instance can be reached from other
	 * classes.
	 */
	public  static  ListView videoList;
	DialogBuilder dialogBuilder;

	/**
	 * update related codes
	 */
	private Handler handler = new Handler();
	/**
	 * Each run refreshes the seek bar and time labels from the VideoView and posts itself again
	 * 100 ms later. It keeps running until removeCallbacks stops it, as the seek bar listener and
	 * the dialog dismissal do.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		public void run()
		{
			seekBar.setProgress(videoView.getCurrentPosition());
			seekBar.setMax(videoView.getDuration());
			handler.postDelayed(this, 100);
			durationText.setText(""+ MediaUtils.formatDuration(videoView.getDuration()));
			positionText.setText(""+ MediaUtils.formatDuration(videoView.getCurrentPosition()));

			// The icon is set on every tick, so it follows playback that ended or was paused by
			// other means.
			if(videoView.isPlaying())
			{
				playButton.setBackgroundResource(R.drawable.pause);
			}
			if(!videoView.isPlaying())
			{
				playButton.setBackgroundResource(R.drawable.playbtn);
			}
		}
	};

	/**
	 * MediaUtils
	 */
	private MediaUtils mediaUtils;

	/**
	 * start playback
	 */
	private void startPlayback()
	{
		videoView.start();
		scheduleProgressUpdates();
	}

	private void scheduleProgressUpdates()
	{
		// Only the first run is posted here; later runs are posted by progressUpdater itself.
		handler.postDelayed(progressUpdater, 100);
	}

	public VideoListFragment() {
		// MediaUtils has only static members; this instance is used only to reach loadVideoFiles.
		mediaUtils = new MediaUtils();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.tab_video, container, false);
		videoList = (ListView) view.findViewById(R.id.video_list);
		welcomeCard=(CardView)view.findViewById(R.id.cv_wc_screen);

		adapter = new VideoListAdapter(getActivity());
		videoList.setAdapter(adapter);



		//get screen width
		Display videoDisplay = getActivity().getWindowManager().getDefaultDisplay();
		// Width and height are in pixels and swap with orientation.
		screenWidth = videoDisplay.getWidth();
		screenHeight = videoDisplay.getHeight();
		// Landscape takes width / 2.1 and portrait takes height / 1.5; e.g. a 1920x1080 screen
		// gives 914, and 1080x1920 gives 1280.
		if(screenWidth > screenHeight){
			menuHeight = (int)(screenWidth/2.1);
		}else{
			menuHeight = (int)(screenHeight/1.5);
		}

		// The welcome card shows only when no video is loaded; tapping it opens the gallery screen
		// and finishes the host activity.
		if (MediaUtils.videoPaths.size()>0)
		{
			welcomeCard.setVisibility(View.GONE);
		}
		else
		{
			welcomeCard.setVisibility(View.VISIBLE);
		}

		welcomeCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), GallaryActivity.class));
				getActivity().finish();
			}
		});

		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				final Dialog videoDialog;
				videoDialog = new Dialog(getActivity());
				videoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				videoDialog.setContentView(R.layout.dialog_video_menuoption);
				videoDialog.setCancelable(true);
				videoDialog.show();
				// The size is set after show() and makes the dialog 40 px narrower than the
				// screen, with the height computed above.
				videoDialog.getWindow().setLayout(screenWidth - 40,menuHeight);
				videoDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

				Button btnPlay = (Button)videoDialog.findViewById(R.id.b1);
				Button btnEdit = (Button)videoDialog.findViewById(R.id.b2);
				Button btnRename = (Button)videoDialog.findViewById(R.id.b3);
				Button btnShare = (Button)videoDialog.findViewById(R.id.b4);
				Button btnDelete = (Button)videoDialog.findViewById(R.id.b5);
				Button btnCancel = (Button)videoDialog.findViewById(R.id.b6);

				btnPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						videoDialog.dismiss();
						playVideo(position);
					}
				});
				btnEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						videoDialog.dismiss();
						MediaUtils.editorOpened = true;
						Intent editor = new Intent(getActivity(), EditorActivity.class);
						// The editor receives the path under the "videofilename" extra, and
						// editorOpened is set before the host activity finishes.
						editor.putExtra("videofilename", MediaUtils.videoPaths.get(position));
						startActivity(editor);
						getActivity().finish();
					}
				});
				btnRename.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						videoDialog.dismiss();
						// The extension runs from the last dot, e.g. ".mp4". Both paths are built
						// under the fixed Videos folder, so the rename only finds files kept
						// there.
						final String extName = MediaUtils.videoPaths.get(position).substring(MediaUtils.videoPaths.get(position).lastIndexOf("."));
						final String fileName = PathUtils.extractName(MediaUtils.videoPaths.get(position), "/", extName);
						final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VEditor/Videos/";
						AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
						alert.setTitle(R.string.dia_renametxt);
						alert.setMessage(R.string.enter_name);
						// Set an EditText view to get user input
						final EditText input = new EditText(getActivity());
						input.setText(fileName);
						input.setInputType(InputType.TYPE_CLASS_TEXT);
						alert.setView(input);
						alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// An empty name does nothing; otherwise the list is reloaded
								// whether or not the rename took place.
								if (!input.getText().toString().matches("")) {
									File from = new File(filePath, fileName + extName);
									File to = new File(filePath, input.getText().toString() + extName);
									// A name another video has renames nothing, as the rename would
									// replace that video; only a done rename says so.
									if (!to.exists() && from.renameTo(to)) {
										Toast.makeText(getActivity(), R.string.rename_suc, Toast.LENGTH_SHORT).show();
									}
									// Rebuilding videoPaths from disk, newest first, makes
									// positions match the adapter again.
									MediaUtils.videoPaths.clear();
									mediaUtils.loadVideoFiles(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VEditor/Videos/"));
									adapter.notifyDataSetChanged();
									dialog.cancel();
								}
							}
						});
						alert.setNegativeButton(R.string.rta_dialog_no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});
						alert.show();
					}
				});
				btnShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent share = new Intent(Intent.ACTION_SEND);
						Uri fileUri;
						if (Build.VERSION.SDK_INT > 23) {
							fileUri = FileProvider.getUriForFile(getActivity(),getActivity().getApplicationContext().getPackageName() + ".provider",new File(MediaUtils.videoPaths.get(position)));
						}else{
							fileUri = Uri.fromFile(new File(Uri.parse(MediaUtils.videoPaths.get(position)).getPath()));
						}
						share.setType("video/*");
						share.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.app_name));
						share.putExtra(Intent.EXTRA_STREAM, fileUri);
						startActivity(Intent.createChooser(share, "Share Video using"));
						videoDialog.dismiss();
					}
				});
				btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						videoDialog.dismiss();
						deleteVideo(position);
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						videoDialog.dismiss();
					}
				});
			}
		});
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Tries an external viewer with ACTION_VIEW on the stored path; only
	 * ActivityNotFoundException, thrown when no app can handle it, leads to the in-app player
	 * dialog.
	 */
	public  void  playVideo(int position) {
		try {
			Intent videoIntent = new Intent();
			videoIntent.setAction(Intent.ACTION_VIEW);
			videoUri = Uri.parse(MediaUtils.videoPaths.get(position));
			videoIntent.setDataAndType(videoUri, "video/*");
			startActivity(videoIntent);
		} catch (ActivityNotFoundException e) {

			audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			// Routes the hardware volume keys to the music stream while the player is shown.
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			final Dialog videoDialog;
			videoDialog = new Dialog(getActivity());
			videoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			videoDialog.setContentView(R.layout.dialog_videoplay);
			// Not cancelable; the key listener below handles the back key itself.
			videoDialog.setCancelable(false);
			videoDialog.show();
			videoDialog.getWindow().setLayout(screenWidth - 10, menuHeight);

			WindowManager.LayoutParams params = videoDialog.getWindow().getAttributes();
			params.screenBrightness = 50;
			videoDialog.getWindow().setAttributes(params);

			videoView = (VideoView) videoDialog.findViewById(R.id.vvVideo);
			playButton=(ImageButton)videoDialog.findViewById(R.id.btnPlay);
			editButton=(ImageButton)videoDialog.findViewById(R.id.imgEdit);
			seekBar=(SeekBar)videoDialog.findViewById(R.id.seekBarVideo);
			positionText=(TextView)videoDialog.findViewById(R.id.txtTime);
			durationText=(TextView)videoDialog.findViewById(R.id.txtDuration);
			String currentTitle = PathUtils.extractName(MediaUtils.videoPaths.get(position), "/", ".");
			TextView txtTitle = (TextView) videoDialog.findViewById(R.id.txtAudioTitle);
			ImageButton deleteBtn=(ImageButton)videoDialog.findViewById(R.id.btndeleteaudio);
			videoUri = Uri.parse(MediaUtils.videoPaths.get(position));
			videoView.setVideoURI(videoUri);
			// Playback starts at once, which also starts the progress updates.
			startPlayback();
			// Titles longer than 20 characters are cut to 20 plus "...", e.g. a 25-character name
			// shows its first 20.
			if (currentTitle.length() > 20){
				txtTitle.setText(currentTitle.substring(0, 20) + "...");
			}else{
				txtTitle.setText(currentTitle);
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Updates stop while the thumb is dragged, so the updater does not pull it
					// back to the playing position.
					handler.removeCallbacks(progressUpdater);
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					handler.removeCallbacks(progressUpdater);
					// Seeks only on release, then resumes updates.
					videoView.seekTo(seekBar.getProgress());
					scheduleProgressUpdates();
				}

			});

			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resumes a paused or finished video; pauses a playing one.
					if(!videoView.isPlaying()){
						startPlayback();
						playButton.setBackgroundResource(R.drawable.pause);
					}else{
						videoView.pause();
						playButton.setBackgroundResource(R.drawable.playbtn);
					}
				}

			});

			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					videoDialog.dismiss();
					MediaUtils.editorOpened = true;
					Intent editor = new Intent(getActivity(), EditorActivity.class);
					editor.putExtra("videofilename", MediaUtils.videoPaths.get(position));
					startActivity(editor);
					getActivity().finish();
				}
			});

			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					videoDialog.dismiss();
					deleteVideo(position);
				}
			});
			videoDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					// Back pauses and closes the player; the volume keys act only on ACTION_DOWN,
					// so each press changes the level once.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						videoView.pause();
						videoDialog.dismiss();
						playButton.setBackgroundResource(R.drawable.pause);
					}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN){
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
					}
					if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN){
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
					}
					// Returning true consumes every key, including keys not handled above.
					return true;
				}
			});
			// However the dialog closes, the updater stops with it.
			videoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					handler.removeCallbacks(progressUpdater);
				}
			});
		}
	}
	/**
	 * Asks before deleting the file at that position. On confirm, the list is rebuilt from disk, so
	 * later entries shift down by one.
	 */
	public void  deleteVideo(final int position){
		dialogBuilder=new DialogBuilder(getActivity());
		dialogBuilder.setTitle(R.string.dia_alert_title).
				setMessage(R.string.picker_confirm_to_delete).
				setPositiveButton(R.string.yes, new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						dialogBuilder.dismiss();
						if(MediaUtils.videoPaths.contains(MediaUtils.videoPaths.get(position))){
							// Deletes the file, then rebuilds the list from videoRootPath, which
							// must already have been set elsewhere.
							MediaUtils.deleteRecursively(new File(MediaUtils.videoPaths.get(position)));
							MediaUtils.videoPaths.clear();
							mediaUtils.loadVideoFiles(new File(MediaUtils.videoRootPath + "/VEditor/Videos/"));
							adapter.notifyDataSetChanged();
							// Once the last video is gone, the welcome card shows again.
							if (MediaUtils.videoPaths.size() == 0) {
								welcomeCard.setVisibility(View.VISIBLE);
							}
						}
					}
				}).
				setNegativeButton(R.string.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).
				setCancelable(false).
				setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				}).
				show();
	}
}
