/*
 * Shows the photos of MyApplication's current folder in a grid, each with a two-digit count label
 * taken from the item's refCount. Item lookup and item count both ask MyApplication for the
 * current folder on every call, so the grid follows whichever folder was set last. Tapping a cell
 * whose thumbnail has loaded adds the item through MyApplication.addSelectedPhoto, rebinds that
 * cell and notifies the listener. Tapping a cell with no drawable only shows a toast.
 */
package renveno.android.mobile.total.videomaker.slideshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videomaker.slideshow.MyApplication;
import renveno.android.mobile.total.videomaker.slideshow.model.MediaItem;

public class ImageByAlbumAdapter extends RecyclerView.Adapter {
    private ItemClickListener<Object> listener;
    private MyApplication app=new MyApplication();
    private Context context;
    private LayoutInflater inflater;
    private final String albumName;

    private RequestManager imageLoader;

    public ImageByAlbumAdapter(Context context) {

        inflater= LayoutInflater.from(context);
        imageLoader= Glide.with(context);
        this.context=context;
        this.albumName= MyApplication.currentFolder;
        Log.i("jj","ImageByAlbumAdapter: "+albumName);

    }
    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.items_by_folder, parent, false));
    }
    public MediaItem getItem(int pos){
        Log.i("jj","getItem: ImageAdapter "+app.getCurrentFolder()+"pos"+pos);
        // The position indexes straight into the current folder's list, so getItemCount must be
        // read against the same folder or get throws.
        return app.getPhotosForBucket(app.getCurrentFolder()).get(pos);
    }
    public void bindHolder(final ImageViewHolder viewHolder, final int position) {
        final MediaItem item = getItem(position);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Cards are a third of the screen width and a fifth of its height, so a 720x1280 display
        // gives 240x256 pixels; the context must be an Activity for the cast above.
        width = width/3;
        height=height/5;
        viewHolder.card.getLayoutParams().width = width;
        viewHolder.card.getLayoutParams().height = height;

        viewHolder.count.setSelected(true);
        // A refCount of 0 leaves the label empty; 3 shows "03", 12 shows "12", and values above 99
        // keep all their digits.
        viewHolder.count.setText(item.refCount == 0 ? "" : String.format("%02d", item.refCount));

        //load images into ViewHolder
        imageLoader.load(item.path).into(viewHolder.thumbnail);
        // The background is transparent whenever the count is zero, so empty labels leave no
        // tinted patch over the image.
        viewHolder.count.setBackgroundColor(item.refCount == 0 ? Color.TRANSPARENT : 0x50000000);

        viewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null drawable means Glide has not put an image into the view, either not yet
                // or not at all, so the item is not added.
                if (viewHolder.thumbnail.getDrawable() == null) {
                    Toast.makeText(context, "Image currpted or not support.", Toast.LENGTH_LONG).show();
                } else {
                    app.addSelectedPhoto(item);
                    // Only this cell is rebound, so its count label is redrawn from the item after
                    // the addition.
                    ImageByAlbumAdapter.this.notifyItemChanged(position);
                    if (listener != null) {
                        listener.onItemClick(view, item);
                    }
                }
            }
        });
    }

    public void setListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        // Read fresh from MyApplication, so after the current folder changes the adapter must be
        // refreshed to match the new list.
        return app.getPhotosForBucket(app.getCurrentFolder()).size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public class ImageViewHolder extends  RecyclerView.ViewHolder {
        View root;
        View clickArea;
        ImageView thumbnail;
        TextView count;
        public FrameLayout card;
        public ImageViewHolder(View view) {
            super(view);
            this.root = view;
            this.thumbnail = (ImageView)view.findViewById(R.id.imageView1);
            this.count=(TextView)view.findViewById(R.id.textView1);
            this.clickArea = view.findViewById(R.id.clickableView);
            this.card = (FrameLayout) view.findViewById(R.id.card1);
        }
    }
}
