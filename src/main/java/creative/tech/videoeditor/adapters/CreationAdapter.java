/*
 * Shared RecyclerView adapter behind the creation tabs: it inflates one row layout per path,
 * writes the file name and lets the subclass draw the thumbnail. Each holder routes taps on its
 * thumbnail, Share and Delete views through one onClick, which turns the tap into open, share or
 * delete with the current adapter position. The paths list is held by reference, not copied, so
 * the owner's later removals show up once it notifies the adapter.
 */
package creative.tech.videoeditor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import creative.tech.videoeditor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of a My Creation tab, one per file path: a thumbnail, the file name, Share and Delete.
 * Subclasses fill the thumbnail and pass each tap on with the row's adapter position: a tap on
 * the thumbnail opens the file.
 */
abstract class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.CreationHolder> {

    Context context;
    /**
     * Read on every bind and count, so its size must match what the adapter was last told.
     */
    ArrayList<String> paths;

    CreationAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    // A picture, or a frame of a video, as Glide shows it; the Audio and GIF tabs show theirs otherwise.
    void bindThumb(ImageView thumb, String path) {
        Glide.with(context).load(path).centerCrop().into(thumb);
    }

    abstract void open(int position);

    abstract void share(int position);

    abstract void delete(int position);

    @Override
    public CreationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params come from it.
        return new CreationHolder(LayoutInflater.from(context).inflate(R.layout.creation_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CreationHolder holder, int position) {
        // Only the last path segment is shown, e.g. a path ending in /VEditor/Images/a.gif shows
        // a.gif.
        holder.name.setText(new File(paths.get(position)).getName());
        bindThumb(holder.thumb, paths.get(position));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    class CreationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumb;
        TextView name;

        CreationHolder(View v) {
            super(v);
            thumb = (ImageView) v.findViewById(R.id.ivThumb);
            name = (TextView) v.findViewById(R.id.txtName);
            thumb.setOnClickListener(this);
            v.findViewById(R.id.txtShare).setOnClickListener(this);
            v.findViewById(R.id.txtDelete).setOnClickListener(this);
        }

        // The position is read at tap time, so it matches the list after earlier deletions.
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (v.getId() == R.id.txtShare) {
                share(position);
            } else if (v.getId() == R.id.txtDelete) {
                delete(position);
            } else {
                open(position);
            }
        }
    }
}
