/*
 * Adapter for the Images tab: it keeps the base center-cropped Glide thumbnail and passes taps on
 * the thumbnail, Share and Delete to an ImageActionListener with the row position.
 */
package creative.tech.videoeditor.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * The Images tab: a tap on the picture zooms it.
 */
public class ImageAdapter extends CreationAdapter {

    private ImageActionListener listener;

    public ImageAdapter(Context context, ImageActionListener listener, ArrayList<String> paths) {
        super(context, paths);
        this.listener = listener;
    }

    @Override
    void open(int position) {
        listener.showZoomDialog(position);
    }

    @Override
    void share(int position) {
        listener.shareImage(position);
    }

    @Override
    void delete(int position) {
        listener.deleteImage(position);
    }

    /**
     * Positions passed here index the list given to the constructor.
     */
    public interface ImageActionListener {
        void showZoomDialog(int position);

        void shareImage(int position);

        void deleteImage(int position);
    }
}
