/*
 * Draws a grid cell into a bitmap and adds it as an ImageView to the cell's root view, then moves
 * it to follow screen coordinates. startDrag must come first; moveTo and endDrag need the root and
 * dragView it sets.
 */
package renveno.android.mobile.total.videomaker.slideshow.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Runs one drag of a grid cell: a half-transparent copy of the cell floats over the window,
 * centred under the finger, until the drag ends.
 */
public class DragController {
    private Context context;
    private ViewGroup root;
    private ImageView dragView;
    private int[] rootLocation = new int[2];

    public DragController(Context context) {
        this.context = context;
    }

    public void startDrag(View cell, float screenX, float screenY) {
        // A snapshot of the cell at its current size, so the floating copy looks the same as the
        // cell.
        Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        root = (ViewGroup) cell.getRootView();
        // The root's screen offset, which moveTo subtracts to turn screen coordinates into root
        // coordinates.
        root.getLocationOnScreen(rootLocation);
        dragView = new ImageView(context);
        dragView.setImageBitmap(bitmap);
        dragView.setAlpha(0.7f);
        // Added last to the root, so it draws above the root's other children.
        root.addView(dragView, new ViewGroup.LayoutParams(cell.getWidth(), cell.getHeight()));
        moveTo(screenX, screenY);
    }

    public void moveTo(float screenX, float screenY) {
        // Centres the copy on the point. For example, screen x 500, root at x 0 and width 200 give
        // x 400.
        dragView.setX(screenX - rootLocation[0] - dragView.getLayoutParams().width / 2f);
        dragView.setY(screenY - rootLocation[1] - dragView.getLayoutParams().height / 2f);
    }

    public void endDrag() {
        root.removeView(dragView);
        dragView = null;
    }
}
