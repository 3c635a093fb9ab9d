/*
 * Wraps one file path with no setter. equals and hashCode both dereference path, so path must not
 * be null.
 */
package renveno.android.mobile.total.videomaker.slideshow.model;

/**
 * One image of the photo picker. Photos with the same path are equal, so the selection list
 * finds a photo again whichever folder it is shown in.
 */
public class Photo {
    private String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Compares paths only, so two Photo objects made separately for the same file are equal
        // and hash alike in lists, sets and maps.
        return o instanceof Photo && path.equals(((Photo) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
