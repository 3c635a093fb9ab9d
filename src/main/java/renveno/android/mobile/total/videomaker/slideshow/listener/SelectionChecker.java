/*
 * The photo's position, the photo and the current number of selected photos are passed in. An
 * implementation can therefore refuse, for example, a new check once the count reaches a limit.
 */
package renveno.android.mobile.total.videomaker.slideshow.listener;

import renveno.android.mobile.total.videomaker.slideshow.model.Photo;

/**
 * Asked before a picker photo is checked or unchecked; isCheckAdd is true when the photo is
 * already checked. Returning false keeps its state.
 */
public interface SelectionChecker {
    boolean onItemCheck(int position, Photo photo, boolean isCheckAdd, int selectedItemCount);
}
