/*
 * Lists the saved audio files held in MediaUtils.audioPaths and plays a tapped one in a small
 * dialog with a seek bar, play/pause, delete and a time label. Each tap builds a new MediaPlayer
 * and a new dialog, and stores the player, seek bar, time label and play button in fields that
 * updateProgress reads. While the track plays, updateProgress posts itself on the handler once a
 * second to move the seek bar and refresh the time label. The chain of ticks stops once the player
 * is not playing. Closing the dialog removes any queued tick and releases the player. Tapping the
 * empty-state card opens GallaryActivity and finishes the host activity.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videoeditor.cutter.adapters.AudioListAdapter;
import renveno.android.mobile.total.videoeditor.cutter.ffmpeg.PathUtils;

import java.io.File;

public class AudioTabFragment extends Fragment {
    ListView audioList;
    AudioManager audioManager;
    AudioListAdapter audioAdapter;
    /**
     * timeToggleCount counts taps on the time label, and its parity picks the time format.
     * dialogHeight is set once in onCreateView from the screen size.
     */
    int timeToggleCount = 0, dialogHeight;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    /**
     * Formatted text of position minus duration, a negative number of milliseconds; the tick
     * strips its minus signs before display.
     */
    private String remainingTime;
    private long duration = 0;
    /**
     * Queue for the once-a-second progress ticks; the dismiss listener clears everything in it
     * with removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler();
    private long currentPosition = 0;
    TextView timeText;
    /**
     * True after an odd number of taps on the time label, which shows the time left instead of the
     * time played.
     */
    boolean showRemaining;
    CardView emptyCard;
    ImageButton playButton;

    /**
     * Seeks only while playing. A touch on a paused track moves the bar but not the player, and
     * the next play or tick sets the bar back from the player's own position.
     */
    private void seekToProgress(View view) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(((SeekBar) view).getProgress());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tab_audio, container, false);
        audioList = (ListView) view.findViewById(R.id.audio_list);
        emptyCard = (CardView) view.findViewById(R.id.cv_wc_screen);
        audioAdapter = new AudioListAdapter(getActivity());
        audioList.setAdapter(audioAdapter);

        // The dialog height is a third of the width in landscape and a fifth of the height in
        // portrait. For example, 1080x1920 gives 1920/5 = 384 px, and 1920x1080 gives 1920/3 = 640
        // px.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        final int width = display.getWidth();
        int height = display.getHeight();
        if (width > height) {
            dialogHeight = width / 3;
        } else {
            dialogHeight = height / 5;
        }
        //Checks for audio files
        if (MediaUtils.audioPaths.size() > 0) {
            emptyCard.setVisibility(View.GONE);
        } else {
            emptyCard.setVisibility(View.VISIBLE);
        }
        emptyCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GallaryActivity.class));
                getActivity().finish();

            }
        });

        audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // The audio manager is fetched on each tap and used by the key listener below to
                // change the music volume.
                audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                // Above API 23, the file is wrapped in a content URI from the FileProvider whose
                // authority is the package name plus ".provider"; older versions use a plain file
                // URI. If the file cannot be opened, create() returns null, and the try block
                // below turns the resulting NullPointerException into an error message.
                if (Build.VERSION.SDK_INT > 23) {
                    mediaPlayer = MediaPlayer.create(getActivity(), FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(MediaUtils.audioPaths.get(position))));
                } else {
                    mediaPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(new File(MediaUtils.audioPaths.get(position))));
                }

                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_audioplay);
                // The dialog cannot be cancelled by touch or back, so the key listener below
                // handles back and closes it through dismiss, which runs the cleanup.
                dialog.setCancelable(false);
                dialog.show();
                // The size is set after show() so that it applies to the created window: screen
                // width less 10 px by dialogHeight. Dimming is cleared so the list stays visible
                // behind it.
                dialog.getWindow().setLayout(width - 10, dialogHeight);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                String audioName = PathUtils.substringBetween(MediaUtils.audioPaths.get(position), "/", ".");
                TextView audioTitle = (TextView) dialog.findViewById(R.id.txtAudioTitle);
                ImageButton deleteButton = (ImageButton) dialog.findViewById(R.id.btndeleteaudio);
                timeText = (TextView) dialog.findViewById(R.id.txttime);
                playButton = (ImageButton) dialog.findViewById(R.id.btnplay);

                //Checks for audio file paths
                if (MediaUtils.audioPaths.get(position) != null) {
                    // Names over 20 characters are cut to their first 20 plus "...mp3". A
                    // 25-character name shows 20 characters followed by "...mp3".
                    if (audioName.length() > 20) {
                        audioTitle.setText(audioName.substring(0, 20) + "...mp3");
                    } else {
                        audioTitle.setText(audioName);
                    }

                    seekBar = (SeekBar) dialog.findViewById(R.id.seekBarAudio);

                    // Any NullPointerException during setup dismisses the dialog and shows the
                    // load-failed message, as when the player cannot open the file and create()
                    // returns null. Listeners after the failing step are then never attached.
                    try {
                        mediaPlayer.setWakeMode(getActivity(), PowerManager.PARTIAL_WAKE_LOCK);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        duration = mediaPlayer.getDuration();

                        currentPosition = mediaPlayer.getCurrentPosition();
                        // The seek bar's range is the duration in milliseconds, so progress values
                        // are player positions.
                        seekBar.setMax(mediaPlayer.getDuration());
                        // Playback starts before updateProgress, because updateProgress schedules
                        // ticks only while the player is playing.
                        mediaPlayer.start();
                        updateProgress();
                        playButton.setBackgroundResource(R.drawable.pause);


                        // Returning false lets the SeekBar still handle the touch and move its
                        // thumb itself.
                        seekBar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                seekToProgress(v);
                                return false;
                            }
                        });

                        //Play/Pause Button onClick Listener
                        playButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Pauses a playing track; resumes a paused one or replays a
                                // finished one.
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                    // The bar is synced to the paused position, since no further
                                    // ticks run to do it.
                                    seekBar.setProgress(mediaPlayer
                                            .getCurrentPosition());
                                    playButton.setBackgroundResource(R.drawable.playbtn);
                                } else {
                                    mediaPlayer.start();
                                    // The tick chain ended when the player stopped, so it must be
                                    // restarted on every resume.
                                    updateProgress();
                                    playButton.setBackgroundResource(R.drawable.pause);
                                }
                            }
                        });


                        //Delete Button Listener
                        deleteButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Deletion removes the file, then reloads the whole list from
                                // videoRootPath/VEditor/Audios/ and rebuilds the adapter so the
                                // indexes match the new list. Dismissing afterwards releases this
                                // player.
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                                if (MediaUtils.audioPaths.contains(MediaUtils.audioPaths.get(position))) {
                                    MediaUtils.deleteRecursively(new File(MediaUtils.audioPaths.get(position)));
                                    MediaUtils.audioPaths.clear();
                                    MediaUtils.loadAudioFiles(new File(MediaUtils.videoRootPath + "/" + "VEditor" + "/" + "Audios" + "/"));
                                    audioAdapter = new AudioListAdapter(getActivity());
                                    audioList.setAdapter(audioAdapter);
                                    if (MediaUtils.audioPaths.size() == 0) {
                                        emptyCard.setVisibility(View.VISIBLE);
                                    }
                                    dialog.dismiss();
                                }

                            }
                        });

                        //Text on playing time toggle
                        timeText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The first tap makes the count 1, which is odd, so the remaining
                                // time shows. The second tap makes it 2 and switches back to
                                // elapsed time.
                                timeToggleCount++;
                                if (timeToggleCount % 2 != 0) {
                                    showRemaining = true;
                                } else {
                                    showRemaining = false;
                                }

                            }
                        });


                        //Back key closes the dialog, volume keys adjust the music stream
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                                 KeyEvent event) {
                                // The listener returns true for every key, so the dialog consumes
                                // all keys. Back pauses and dismisses; volume up and down change
                                // the music stream on key-down only, with the system volume UI
                                // shown.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.pause();
                                    }
                                    dialog.dismiss();

                                }
                                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                                            AudioManager.FLAG_SHOW_UI);
                                }
                                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                                            AudioManager.FLAG_SHOW_UI);
                                }
                                return true;
                            }
                        });

                        // However the dialog closes, its player and pending tick go with it.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Queued ticks are removed before release, so no tick runs against
                                // the released player.
                                handler.removeCallbacksAndMessages(null);
                                mediaPlayer.release();
                            }
                        });

                    } catch (NullPointerException e) {
                        // Listeners after the failing step were never attached. Dismissing here
                        // runs the dismiss listener only if it was already set.
                        dialog.dismiss();
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_audio_load_failed), Toast.LENGTH_SHORT).show();

                    }

                }

            }
        });

        return view;
    }

    //Runnable Play/Pause Button + SeekBar ProgressBar
    public void updateProgress() {
        seekBar.setProgress(mediaPlayer.getCurrentPosition());

        if (mediaPlayer.isPlaying()) {
            Runnable tick = new Runnable() {
                @Override
                public void run() {

                    updateProgress();
                    currentPosition = mediaPlayer.getCurrentPosition();
                    // For example, at 30000 ms of a 90000 ms track this formats -60000. Every '-'
                    // is removed and a single one is prefixed for display.
                    remainingTime = MediaUtils.formatDurationAlt(mediaPlayer.getCurrentPosition() - mediaPlayer.getDuration());
                    String unsignedRemaining = remainingTime.replaceAll("-", "");
                    if (showRemaining) {

                        timeText.setText("-" + unsignedRemaining);
                    } else {
                        timeText.setText(MediaUtils.formatDuration(currentPosition));
                    }
                    // When the track has ended, this last tick switches the button back to the
                    // play icon.
                    if (!mediaPlayer.isPlaying()) {
                        playButton.setBackgroundResource(R.drawable.playbtn);
                    }
                }
            };
            handler.postDelayed(tick, 1000);
        } else {
            mediaPlayer.pause();
            seekBar.setProgress(0);

        }
    }

}
