/*
 * Adapter for the Videos tab: the base Glide call shows a center-cropped frame of each video, and
 * taps on the thumbnail, Share and Delete reach a VideoActionListener as play, share and delete
 * with the row position.
 */
package creative.tech.videoeditor.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * The Videos tab: a tap on the frame plays the video.
 */
public class VideoAdapter extends CreationAdapter {

    private VideoActionListener listener;

    public VideoAdapter(Context context, VideoActionListener listener, ArrayList<String> paths) {
        super(context, paths);
        this.listener = listener;
    }

    @Override
    void open(int position) {
        listener.playVideo(position);
    }

    @Override
    void share(int position) {
        listener.shareVideo(position);
    }

    @Override
    void delete(int position) {
        listener.deleteVideo(position);
    }

    /**
     * Positions passed here index the list given to the constructor.
     */
    public interface VideoActionListener {
        void playVideo(int position);

        void shareVideo(int position);

        void deleteVideo(int position);
    }
}
