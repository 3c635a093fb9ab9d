/*
 * An explicit Intent for PhotoPickerActivity that stores the selection limit under the "MAX_COUNT"
 * extra.
 */
package renveno.android.mobile.total.videomaker.slideshow.picker;

import android.content.Context;
import android.content.Intent;

import renveno.android.mobile.total.videomaker.slideshow.PhotoPickerActivity;

/**
 * Opens PhotoPickerActivity; its MAX_COUNT extra limits the selection, and a count of 1 or less
 * makes it a single pick.
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setMaxCount(int maxCount) {
        putExtra("MAX_COUNT", maxCount);
    }

    public void setMultiSelect(boolean multiSelect) {
        // Passing true leaves any earlier limit as it is. Passing false sets the limit to 1, and a
        // later setMaxCount call overrides that.
        if (!multiSelect) {
            setMaxCount(1);
        }
    }
}
