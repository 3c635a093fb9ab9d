/*
 * Adapter for the GIF tab: rows show the file through Glide, and taps on the thumbnail, Share and
 * Delete reach a GifItemListener as zoom, share and delete calls with the row position.
 */
package creative.tech.videoeditor.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The GIF tab (GifFragment): a tap on the GIF zooms it.
 */
public class GifAdapter extends CreationAdapter {

    private GifItemListener listener;

    public GifAdapter(Context context, GifItemListener listener, ArrayList<String> paths) {
        super(context, paths);
        this.listener = listener;
    }

    /**
     * Unlike the base version there is no centerCrop, so Glide sizes the GIF by the view's own
     * scale type.
     */
    @Override
    void bindThumb(ImageView thumb, String path) {
        // Glide animates the GIF.
        Glide.with(context).load(path).into(thumb);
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

    public interface GifItemListener {
        void showZoomDialog(int position);

        void shareImage(int position);

        void deleteImage(int position);
    }
}
