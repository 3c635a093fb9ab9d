/*
 * Shows the paths in the static MediaUtils.thumbPaths list as a grid the user can reorder and
 * shrink. The adapter keeps no copy of its own: count, bind, move and remove all read or change
 * that shared list directly, so any other change to it needs a notify call on this adapter. The
 * remove button is hidden while two or fewer paths remain.
 */
package renveno.android.mobile.total.videomaker.slideshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;

public class SelectedAdapter extends RecyclerView.Adapter {
    private ItemClickListener<Object> listener;
    final int hiddenType = 1;
    final int visibleType = 0;
    private Context context;
    private LayoutInflater inflater;
    private RequestManager imageLoader;

    public SelectedAdapter(Context context) {


        inflater= LayoutInflater.from(context);
        imageLoader= Glide.with(context);
        this.context=context;

    }
    public SelectedViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.grid_selected_item, parent, false);
        SelectedViewHolder vh = new SelectedViewHolder(view);
        // getItemViewType is not overridden here, so RecyclerView's default returns 0, which
        // equals visibleType, and the inflated view is made visible.
        if (getItemViewType(viewType) == hiddenType) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        return vh;
    }
    public String getPath(int pos){
        ArrayList<String> thumbPaths = MediaUtils.thumbPaths;

        // A position past the end yields an empty string instead of throwing, and that empty path
        // is handed to Glide.
        return thumbPaths.size() <= pos ? "" : thumbPaths.get(pos);
    }
    public synchronized void moveItem(int fromPosition, int toPosition) {
        // Only the two entries swap places, so moving 0 to 1 in [a, b, c] gives [b, a, c]. Moving
        // an item further than one slot swaps its ends rather than shifting the items between
        // them.
        Collections.swap(MediaUtils.thumbPaths, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

    }
    public void bindHolder(final SelectedViewHolder viewHolder, final int position) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        width = width/3;
        // Cards take a third of the screen width and a fifth of its height, so 1080x1920 gives
        // 360x384 pixels; the context must be an Activity.
        height=height/5;
        viewHolder.card.getLayoutParams().width = width;
        viewHolder.card.getLayoutParams().height = height;
        viewHolder.root.setVisibility(View.VISIBLE);

        final String path = getPath(position);

        imageLoader.load(path).into(viewHolder.thumb);
        // With three paths every remove button shows; after one is removed, the refresh hides them
        // on the remaining two.
        if (getItemCount() <= 2) {
            viewHolder.remove.setVisibility(View.GONE);
        } else {
            viewHolder.remove.setVisibility(View.VISIBLE);
        }

        // The label is one-based, so position 0 reads "1".
        viewHolder.number.setText(String.valueOf(position+1));
        viewHolder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal uses the position captured at bind time; that stays valid because
                // notifyDataSetChanged rebinds every cell after each removal. The listener
                // receives the removed path.
                MediaUtils.thumbPaths.remove(position);
                if (listener != null) {
                    listener.onItemClick(view, path);
                }
                notifyDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        return MediaUtils.thumbPaths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SelectedViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public class SelectedViewHolder extends  RecyclerView.ViewHolder {
        View root;
        private TextView number;
        private ImageView thumb;
        private ImageView remove;
        public FrameLayout card;

        public SelectedViewHolder(View view) {
            super(view);
            this.root = view;
            this.number = (TextView)view.findViewById(R.id.textNumber);
            this.number.setVisibility(View.INVISIBLE);
            this.thumb = (ImageView)view.findViewById(R.id.ivThumb);
            this.remove = (ImageView)view.findViewById(R.id.ivRemove);
            this.card = (FrameLayout) view.findViewById(R.id.card1);

        }
    }
}
