/*
 * An ImageView that ImageGridView shows during a drag and asks, on each move and on the drop,
 * whether the finger is over it.
 */
package renveno.android.mobile.total.videomaker.slideshow.grid;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;

/**
 * The drop target that deletes a dragged grid cell. It is hidden until a drag starts; its
 * drawable level is 1 while a cell is held over it and 0 otherwise.
 */
public class DeleteImageView extends ImageView {

    public DeleteImageView(Context context) {
        super(context);
        setVisibility(INVISIBLE);
    }

    // Whether the screen point is over this view; updates the level to match
    public boolean isOver(float screenX, float screenY) {
        // Works in screen coordinates. For example, a view at (100, 1800) sized 200 by 150 covers
        // x 100 to 299 and y 1800 to 1949, because Rect.contains excludes the right and bottom
        // edges.
        int[] location = new int[2];
        getLocationOnScreen(location);
        boolean over = new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight())
                .contains((int) screenX, (int) screenY);
        setImageLevel(over ? 1 : 0);
        return over;
    }
}
