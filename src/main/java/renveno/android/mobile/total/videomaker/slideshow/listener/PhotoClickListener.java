/*
 * Implementations get the tapped view and its position. With showCamera true, subtract one to get
 * the photo's index in the folder; for example, position 3 is photo 2.
 */
package renveno.android.mobile.total.videomaker.slideshow.listener;

import android.view.View;

/**
 * Click on a picker photo; position is the adapter position, which counts the camera tile when
 * showCamera is true.
 */
public interface PhotoClickListener {
    void onClick(View view, int position, boolean showCamera);
}
