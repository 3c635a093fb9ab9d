/*
 * Keeps parallel static lists in which one index means one clip, so callers must append to every
 * list in the same order for the entries to line up. Instances carry no data of their own: any
 * TrimData created anywhere reads and writes the same lists. The getters return those live lists
 * rather than copies, so changes made through them show everywhere.
 */
package renveno.android.mobile.total.videoeditor.cutter.trimvideo.view;

import java.util.ArrayList;

/**
 * The clips of a merge, index by index: path, start (s), length (s), frame size, and the temp
 * outputs of the trimmed clips. The lists are static, so every instance sees the same clips
 * until the reset methods clear them.
 */
public class TrimData {

    private static ArrayList<String> clipPaths = new ArrayList<String>();
    private static ArrayList<Integer> starts = new ArrayList<Integer>();
    private static ArrayList<Integer> lengths = new ArrayList<Integer>();
    private static ArrayList<Integer> widths = new ArrayList<Integer>();
    private static ArrayList<Integer> heights = new ArrayList<Integer>();
    private static ArrayList<String> outputPaths = new ArrayList<String>();
    /**
     * Static as well, so the selection outlives the instance that set it.
     */
    private static int selectedClip;

    public void resetSource() { clipPaths.clear(); }
    public void resetStart() { starts.clear(); }
    public void resetLength() { lengths.clear(); }
    public void resetWidth() { widths.clear(); }
    public void resetHeight() { heights.clear(); }
    public void resetClips() { outputPaths.clear(); }

    // The set methods append one entry for a new clip.
    public void setSource(String path) { clipPaths.add(path); }
    public void setStart(int start) { starts.add(start); }
    public void setMaxDuration(int length) { lengths.add(length); }
    public void setWidth(int width) { widths.add(width); }
    public void setHeight(int height) { heights.add(height); }

    /** Marks clip i as the one being trimmed. */
    public void selectClip(int i) { selectedClip = i; }
    public void selectClipIndex(int i) { selectedClip = i; }

    // Replace the range of clip i.
    public void setStartAt(int i, int start) { starts.set(i, start); }
    public void setLengthAt(int i, int length) { lengths.set(i, length); }

    /** Starts the temp outputs afresh with the first clip's; the later ones are added to the list. */
    public void setOutputPath(String path) {
        // Because this clears, calling it again drops every output added through getOutputPaths()
        // since the last call.
        outputPaths.clear();
        outputPaths.add(path);
    }

    public ArrayList<String> getClipPaths() { return clipPaths; }
    public ArrayList<Integer> getStarts() { return starts; }
    public ArrayList<Integer> getLengths() { return lengths; }
    public ArrayList<Integer> getWidths() { return widths; }
    public ArrayList<Integer> getHeights() { return heights; }
    public ArrayList<String> getOutputPaths() { return outputPaths; }
}
