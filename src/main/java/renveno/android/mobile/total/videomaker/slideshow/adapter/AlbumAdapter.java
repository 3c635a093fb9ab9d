/*
 * Shows one grid cell per media bucket copied from MyApplication.imagesByBucket, each labelled
 * with the bucket name of its first item and showing that item's image as the thumbnail. The
 * constructor copies the bucket map, sorts the bucket ids by name and makes the first one the
 * current folder through MyApplication. Binding checks only the cell whose id equals the current
 * folder. Tapping a cell makes it the current folder, passes that bucket's first item to the
 * listener and rebinds every cell so the checkmark moves.
 */
package renveno.android.mobile.total.videomaker.slideshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videomaker.slideshow.MyApplication;
import renveno.android.mobile.total.videomaker.slideshow.model.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class AlbumAdapter extends RecyclerView.Adapter {
    private ItemClickListener<Object> listener;
    private MyApplication app=new MyApplication();
    private Context context;
    private LayoutInflater inflater;
    private final int screenWidth;
    /**
     * Filled once by putAll in the constructor, so buckets added to MyApplication.imagesByBucket
     * afterwards never appear; albumIds, built from its keys, fixes the grid order.
     */
    private HashMap<String, ArrayList<MediaItem>> albums=new HashMap<>();
    private ArrayList<String> albumIds=new ArrayList<>();
    RequestManager imageLoader;

    public AlbumAdapter(Context context) {
        app=new MyApplication();
        albums.putAll(MyApplication.imagesByBucket);
        screenWidth=context.getResources().getDisplayMetrics().widthPixels;
        this.context=context;
        albumIds=new ArrayList<String>(albums.keySet());
        Log.i("jj","AlbumAdapterById: "+albumIds.size());
        imageLoader= Glide.with(context);
        // Buckets are ordered by the bucketName of their first item, ignoring case, so "camera"
        // sorts before "Downloads"; every bucket list must hold at least one item or get(0)
        // throws.
        Collections.sort(albumIds, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return albums.get(o1).get(0).bucketName.compareToIgnoreCase(albums.get(o2).get(0).bucketName);
            }
        });
        // Needs at least one bucket: with an empty map get(0) throws IndexOutOfBoundsException
        // before the inflater is set.
        app.setCurrentFolder(albumIds.get(0));
        inflater= LayoutInflater.from(context);
    }
    public AlbumViewHolder createHolder(ViewGroup parent, int viewType) {

        return new AlbumViewHolder(inflater.inflate(R.layout.items, parent, false));

    }
    public String getAlbumId(int pos){
        return albumIds.get(pos);
    }
    /**
     * The context passed to the constructor must be an Activity, because binding casts it to read
     * the display size.
     */
    public void bindHolder(final AlbumViewHolder viewHolder, final int position) {
        final String albumId=getAlbumId(position);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Each cell is a third of the screen width by a fifth of its height, so a 1080x1920
        // display gives 360x384 pixel cards.
        width = width/3;
        height=height/5;
        viewHolder.card.getLayoutParams().width = width;
        viewHolder.card.getLayoutParams().height = height;


        // The cell always stands for the first item MyApplication returns for this bucket, and the
        // click below hands on that same item.
        final MediaItem item=app.getPhotosForBucket(albumId).get(0);

        viewHolder.title.setSelected(true);
        viewHolder.title.setText(item.bucketName);
        imageLoader.load(item.path).into(viewHolder.thumbnail);
        // Set on every bind because recycled holders keep the checked state of whatever bucket
        // they showed before.
        viewHolder.checkBox.setChecked(albumId.equals(app.getCurrentFolder()));
        viewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                app.setCurrentFolder(albumId);
                if (listener != null) {
                    listener.onItemClick(view, item);
                }

                // A full refresh rather than notifyItemChanged, because the previously checked
                // cell also has to be rebound to clear its checkbox.
                notifyDataSetChanged();
            }
        });
    }

    public void setListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return albumIds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AlbumViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public class AlbumViewHolder extends  RecyclerView.ViewHolder {
        View root;
        CheckBox checkBox;
        ImageView thumbnail;
        TextView title;
        private View clickArea;
        FrameLayout card;

        public AlbumViewHolder(View view) {
            super(view);
            this.root = view;
            this.checkBox = (CheckBox) view.findViewById(R.id.cbSelect);
            this.thumbnail = (ImageView)view.findViewById(R.id.imageView1);
            this.title=(TextView)view.findViewById(R.id.textView1);
            this.clickArea = view.findViewById(R.id.clickableView);
            this.card = (FrameLayout) view.findViewById(R.id.card1);
        }
    }
}
