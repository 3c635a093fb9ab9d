/*
 * Grid of the photos in the folder picked by folderIndex, with a camera tile at position 0 that
 * appears only while the camera is enabled and the first folder is shown. View type 100 marks the
 * camera tile and 101 marks a photo. Because the tile shifts every photo one slot along, binding
 * subtracts one from the position while isCameraEnabled is true. Tapping a photo goes to the
 * PhotoClickListener; tapping its overlay asks the optional SelectionChecker before toggling the
 * selection held in BaseSelectionAdapter, and getSelectedPaths turns that selection into file
 * paths.
 */
package renveno.android.mobile.total.videomaker.slideshow.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videomaker.slideshow.model.Folder;
import renveno.android.mobile.total.videomaker.slideshow.model.Photo;
import renveno.android.mobile.total.videomaker.slideshow.listener.PhotoClickListener;
import renveno.android.mobile.total.videomaker.slideshow.listener.SelectionChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseSelectionAdapter {


    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photo;

        //This is the selection view
        private View selectedOverlay;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            selectedOverlay = itemView.findViewById(R.id.v_selected);
        }
    }

    private boolean cameraEnabled = true;
    /**
     * A third of the screen width in pixels, so 1080 gives 360; Glide decodes each thumbnail to
     * this square size rather than at full resolution.
     */
    private final int thumbSize;

    private View.OnClickListener cameraClickListener = null;
    private View.OnClickListener emptyClickListener = null;
    private View.OnClickListener loadingClickListener = null;
    private View.OnClickListener retryClickListener = null;
    private SelectionChecker selectionChecker = null;
    private PhotoClickListener photoClickListener = null;

    private LayoutInflater inflater;
    private Context context;


    public PhotoAdapter(Context context, List<Folder> folders) {
        this.folders = folders;
        this.context = context;
        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        thumbSize = displayMetrics.widthPixels / 3;
    }

    /**
     * Shared by every bind and left pointing at the last photo bound, which is why the click
     * handlers capture boundPhoto instead of reading this field.
     */
    private Photo currentPhoto;


    public PhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        PhotoViewHolder holder = new PhotoViewHolder(inflater.inflate(R.layout.item_photo, parent, false));

        // Camera tiles hide the selection overlay and centre their icon. cameraClickListener is
        // checked for null only at click time, so setting it after the holder exists still takes
        // effect.
        if (viewType == 100) {
            holder.selectedOverlay.setVisibility(View.GONE);
            holder.photo.setScaleType(ImageView.ScaleType.CENTER);
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraClickListener != null) cameraClickListener.onClick(v);
                }
            });
        }

        return holder;
    }



    public ArrayList<String> getSelectedPaths() {
        // The list is sized to the selection, and paths follow the order in which photos were
        // selected.
        ArrayList<String> paths = new ArrayList<>(getSelectedCount());
        for (Photo p : (List<Photo>) selectedPhotos) {
            paths.add(p.getPath());
            Log.i("jj","onOptionsItemSelected: "+ BitmapFactory.decodeFile(p.getPath()));
        }



        return paths;
    }

    public void setCameraClickListener(View.OnClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    /**
     * The position counts the camera tile when it is shown, so it is an adapter position, not an
     * index into the folder's photos.
     */
    public void bindHolder(final PhotoViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == 101) {
            List<Photo> currentPhotos = getCurrentPhotos();
            if (isCameraEnabled()) {
                // With the camera tile present, adapter position 1 maps to photo index 0, and
                // position 5 shows currentPhotos.get(4).
                currentPhoto = currentPhotos.get(position - 1);
            } else {
                currentPhoto = currentPhotos.get(position);
            }

// Display image from a path to ImageView
            Glide.with(context).load(new File(currentPhoto.getPath()))
                    .centerCrop()
                    .crossFade()
                    .thumbnail(0.5f)
                    .override(thumbSize,thumbSize)

                    .placeholder(R.drawable.load)
                    .error(R.drawable.ic_broken_image_black_48dp)
                    .into(holder.photo);

            // Captured at bind time for the overlay handler; it stays current because every
            // accepted toggle is followed by notifyItemChanged, which rebinds the cell and
            // captures the new state.
            final boolean selected = isSelected(currentPhoto);
            final Photo boundPhoto = currentPhoto;
            holder.selectedOverlay.setSelected(selected);
            holder.photo.setSelected(selected);


            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (photoClickListener != null) {
                        // The raw adapter position and the camera flag are passed so the listener
                        // can apply the same one-slot offset itself.
                        photoClickListener.onClick(view, position, isCameraEnabled());
                    }
                }
            });

            holder.selectedOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean ok = true;
                    // The checker receives the position, the photo, its current state and the
                    // selection size before the change, and can veto the toggle by returning
                    // false; with no checker every toggle goes through.
                    if (selectionChecker != null) ok = selectionChecker.onItemCheck(position, boundPhoto, selected, getSelectedPhotos().size());
                    if (ok) {
                        toggleSelection(boundPhoto);
                        notifyItemChanged(position);
                    }
                }
            });
        } else {
            // Camera tiles only get their icon here; their click handling was attached in
            // createHolder.
            holder.photo.setImageResource(R.drawable.camera);

        }



    }




    public void setSelectionChecker(SelectionChecker selectionChecker) {
        this.selectionChecker = selectionChecker;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    public boolean isCameraEnabled() {
        // The tile shows only on folder index 0, so moving to another folder hides it and shifts
        // every position by one. Callers that change folderIndex or cameraEnabled must refresh the
        // adapter, because the item count and view types change.
        return cameraEnabled && folderIndex == 0;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // With no folders the count is still 1 while the camera is enabled, so an empty picker
        // shows just the camera tile.
        if (folders.size() == 0) {
            count = 0;
        } else {
            count = getCurrentPhotos().size();
        }

        if (isCameraEnabled()) count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return isCameraEnabled() && position == 0 ? 100 : 101;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }


}
