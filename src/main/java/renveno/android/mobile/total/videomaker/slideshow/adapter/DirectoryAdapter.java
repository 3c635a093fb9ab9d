/*
 * Feeds a list widget through BaseAdapter, one row per folder showing its cover image, name and a
 * photo-count text. getView reuses recycled rows by storing a DirectoryViewHolder in the row's tag
 * and rebinds that holder to the folder at the requested position.
 */
package renveno.android.mobile.total.videomaker.slideshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videomaker.slideshow.model.Folder;

import java.util.ArrayList;
import java.util.List;

public class DirectoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<Folder> folders = new ArrayList<>();


    public DirectoryAdapter(Context context, List<Folder> folders) {
        this.context = context;
        // The caller's list is kept as is, not copied, so rows read whatever that list holds when
        // they are built.
        this.folders = folders;
        inflater = LayoutInflater.from(context);
    }

    public Folder getFolder(int index) {
        return folders.get(index);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from Folder.hashCode rather than the position, so two folders whose hashes
        // collide share an id.
        return folders.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        DirectoryViewHolder holder;

        // Only a freshly inflated row gets a new holder; a recycled row already carries its holder
        // in its tag, which saves repeating the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_directory, viewGroup, false);
            holder = new DirectoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DirectoryViewHolder) convertView.getTag();
        }

        holder.bind(folders.get(position));
        return convertView;
    }

    private class DirectoryViewHolder {

        public ImageView cover;
        public TextView name;
        public TextView count;

        public DirectoryViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.iv_dir_cover);
            name = (TextView) view.findViewById(R.id.tv_dir_name);
            count = (TextView) view.findViewById(R.id.tv_dir_count);
        }

        public void bind(Folder folder) {
            // Binding stops before any load once the Activity is finishing, so Glide is not
            // started on a context being torn down; the row then keeps its previous name and
            // count.
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }


            Glide.with(context).load(folder.getCoverPath())
                    .dontAnimate()
                    .thumbnail(0.1f)
                    .into(cover);


            name.setText(folder.getName());
            // The count text comes from a formatted string resource that takes the folder's photo
            // total as its argument.
            count.setText(context.getString(R.string.picker_image_count, folder.getPhotos().size()));
        }
    }
}
