/*
 * Adapter for the Audio tab: every row shows the same fixed mp3 icon, and taps on the thumbnail,
 * Share and Delete go to an AudioItemListener with the row's position, leaving playing, sharing
 * and deleting to the host.
 */
package creative.tech.videoeditor.adapters;

import android.content.Context;
import android.widget.ImageView;

import creative.tech.videoeditor.R;

import java.util.ArrayList;

/**
 * The Audio tab: a tap on the icon plays the file.
 */
public class AudioAdapter extends CreationAdapter {

    private AudioItemListener listener;

    public AudioAdapter(Context context, AudioItemListener listener, ArrayList<String> paths) {
        super(context, paths);
        this.listener = listener;
    }

    @Override
    void bindThumb(ImageView thumb, String path) {
        thumb.setImageResource(R.mipmap.ic_mp3);
    }

    @Override
    void open(int position) {
        listener.playAudio(position);
    }

    @Override
    void share(int position) {
        listener.shareAudio(position);
    }

    @Override
    void delete(int position) {
        listener.deleteAudio(position);
    }

    /**
     * Each position passed here is an index into the list given to the constructor.
     */
    public interface AudioItemListener {
        void playAudio(int position);

        void shareAudio(int position);

        void deleteAudio(int position);
    }
}
