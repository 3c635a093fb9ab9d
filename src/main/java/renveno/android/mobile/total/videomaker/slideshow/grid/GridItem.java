/*
 * A plain holder of one cell's settings, read by GridAdapter.getView. imagePaths is static and
 * every constructor call overwrites it, so it holds whatever list the most recently built item was
 * given.
 */
package renveno.android.mobile.total.videomaker.slideshow.grid;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One cell of the share-in arrange grid: its size, padding and background, the image it shows,
 * and its stable id (its index when the grid was built).
 */
public class GridItem {
    /**
     * The list every item was built from, kept as the same object (MediaUtils.thumbPaths), so
     * the grid's listener reads the current order through it.
     */
    public static ArrayList<String> imagePaths;

    public int width;
    public int height;
    public int padding;
    public int backgroundResource;
    public int id;
    public String path;
    // paths shown as selected
    public ArrayList<String> pickedPaths;
    // shown instead of loading path when set
    public Bitmap thumbnail;

    public GridItem(int width, int height, int padding, int backgroundResource, ArrayList<String> paths,
                    int id, String path, ArrayList<String> pickedPaths, Bitmap thumbnail) {
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.backgroundResource = backgroundResource;
        // Assigns the static field rather than an instance field, so this one assignment changes
        // imagePaths for every item.
        imagePaths = paths;
        this.id = id;
        this.path = path;
        this.pickedPaths = pickedPaths;
        this.thumbnail = thumbnail;
    }
}
