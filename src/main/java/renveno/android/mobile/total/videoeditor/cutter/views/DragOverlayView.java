/*
 * Draws one bitmap at a stored position and moves it by the finger's travel between touch events.
 * The position is set once, centred, when the view first gets a size, and after that only touch
 * moves change it.
 */
package renveno.android.mobile.total.videoeditor.cutter.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent view over the whole video with one bitmap (text or emoji) that the user drags.
 * It keeps the default measuring, so it fills the video area, and it has no background: a
 * capture of the view is the overlay for the video at 0:0.
 */
public class DragOverlayView extends View {

    private final Bitmap bitmap;
    private float bitmapX, bitmapY;
    private float lastX, lastY;
    private boolean placed;

    public DragOverlayView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    /** The bitmap starts in the middle of the first size the view gets. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed) {
            // A view of 1000x600 and a bitmap of 200x100 put the top-left corner at (400, 250).
            bitmapX = (w - bitmap.getWidth()) / 2f;
            bitmapY = (h - bitmap.getHeight()) / 2f;
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, bitmapX, bitmapY, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The delta is from the last event of any kind, so the first move after touch-down
            // measures from the down point and the bitmap does not jump.
            bitmapX += event.getX() - lastX;
            bitmapY += event.getY() - lastY;
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
