/*
 * A plain holder with public fields; only path has a getter, and the other fields are read and
 * written directly.
 */
package renveno.android.mobile.total.videomaker.slideshow.model;

/**
 * One MediaStore image of the album index: its file, its bucket's display name, and how many
 * times it is in the current selection.
 */
public class MediaItem {
    public String path;
    public String bucketName;
    public int refCount;

    public String getPath() {
        return path;
    }
}
