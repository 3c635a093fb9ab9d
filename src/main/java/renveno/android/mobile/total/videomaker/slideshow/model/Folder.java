/*
 * A plain model: a name fixed at construction and a mutable photo list that callers fill and
 * reorder directly through getPhotos.
 */
package renveno.android.mobile.total.videomaker.slideshow.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An image folder (MediaStore bucket) of the photo picker: its name and its photos; the first
 * photo is its cover.
 */
public class Folder {
    private String name;
    private List<Photo> photos = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        // Returns null for a folder with no photos, so callers must handle that case.
        return photos.isEmpty() ? null : photos.get(0).getPath();
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
