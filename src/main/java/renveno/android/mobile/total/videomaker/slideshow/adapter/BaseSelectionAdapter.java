/*
 * Base for RecyclerView adapters that page through a list of folders while keeping one list of
 * chosen photos. folderIndex picks the folder whose photos getCurrentPhotos returns, and
 * selectedPhotos is held apart from the folders so a selection survives switching folders.
 */
package renveno.android.mobile.total.videomaker.slideshow.adapter;

import android.support.v7.widget.RecyclerView;

import renveno.android.mobile.total.videomaker.slideshow.model.Folder;
import renveno.android.mobile.total.videomaker.slideshow.model.Photo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSelectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public int folderIndex = 0;
    protected List<Folder> folders = new ArrayList<>();
    protected List<Photo> selectedPhotos = new ArrayList<>();

    public BaseSelectionAdapter() {
    }

    public void setFolderIndex(int index) {
        folderIndex = index;
    }

    public boolean isSelected(Photo p) {
        return getSelectedPhotos().contains(p);
    }

    /**
     * Uses List.contains and remove, so Photo equality decides matches; toggling one photo twice
     * returns the list to its earlier state, and this path never adds a duplicate.
     */
    public void toggleSelection(Photo p) {
        if (selectedPhotos.contains(p)) {
            selectedPhotos.remove(p);
        } else {
            selectedPhotos.add(p);
        }
    }

    public int getSelectedCount() {
        return selectedPhotos.size();
    }

    public List<Photo> getCurrentPhotos() {

        // folderIndex must be inside the folders range; with an empty folder list this throws.
        return folders.get(folderIndex).getPhotos();
    }

    public List<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }




}
