/*
 * Callback that adapters invoke with the tapped view and its item.
 */
package renveno.android.mobile.total.videomaker.slideshow.adapter;

import android.view.View;

public interface ItemClickListener<T> {
    public void onItemClick(View view, T object);
}
