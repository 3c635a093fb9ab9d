/*
 * View that draws a movable, resizable crop rectangle and keeps its edges in static fields for
 * another screen to read. onSizeChanged resets the rectangle, onDraw shades the four strips
 * outside it and outlines it, and onTouchEvent picks a drag mode on touch-down from where the
 * finger lands, then applies each move through moveBy until the gesture ends.
 */
package renveno.android.mobile.total.videoeditor.cutter.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crop rectangle over the displayed video. Dragging inside it moves it, dragging a corner
 * resizes it. The view covers exactly the displayed video, so the static edges are in the
 * displayed video's pixels from its top-left; CropActivity scales them to the video's size.
 */
public class CropImageView extends View {

    /**
     * Static, so every instance shares them and they outlive the view; the last laid-out or
     * dragged crop view sets them.
     */
    public static float left, top, right, bottom;

    /**
     * Drag modes chosen on touch-down; NONE means the touch fell outside the rectangle and its
     * handles.
     */
    private static final int NONE = 0, MOVE = 1, TOP_LEFT = 2, TOP_RIGHT = 3, BOTTOM_LEFT = 4, BOTTOM_RIGHT = 5;
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    /**
     * Touch radius around each edge and corner, 24 dp in pixels; it also sets the minimum size in
     * moveBy.
     */
    private final float handle;
    private int dragMode = NONE;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handle = 24 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        shadePaint.setColor(0x88000000);
    }

    /** A new size (the video was fitted) starts the rectangle at 10% inside each edge. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // e.g. a 1000x500 view gives left 100, top 50, right 900, bottom 450.
        left = w * 0.1f;
        top = h * 0.1f;
        right = w * 0.9f;
        bottom = h * 0.9f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Four strips cover everything outside the rectangle; the side strips span only top to
        // bottom, so corners are not shaded twice.
        canvas.drawRect(0, 0, getWidth(), top, shadePaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, top, left, bottom, shadePaint);
        canvas.drawRect(right, top, getWidth(), bottom, shadePaint);
        canvas.drawRect(left, top, right, bottom, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = modeAt(x, y);
                lastX = x;
                lastY = y;
                // Returning false for a touch outside lets the rest of the gesture go elsewhere,
                // so no move events arrive here.
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                // Deltas are per event, measured from the previous position.
                moveBy(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end the drag.
                dragMode = NONE;
                return true;
        }
    }

    private int modeAt(float x, float y) {
        boolean nearLeft = Math.abs(x - left) < handle, nearRight = Math.abs(x - right) < handle;
        boolean nearTop = Math.abs(y - top) < handle, nearBottom = Math.abs(y - bottom) < handle;
        // Corners are tested before the inside, so a touch near a corner resizes rather than
        // moves.
        if (nearTop && nearLeft) return TOP_LEFT;
        if (nearTop && nearRight) return TOP_RIGHT;
        if (nearBottom && nearLeft) return BOTTOM_LEFT;
        if (nearBottom && nearRight) return BOTTOM_RIGHT;
        if (x > left && x < right && y > top && y < bottom) return MOVE;
        return NONE;
    }

    /** Keeps the rectangle inside the view and at least two handles wide and high. */
    private void moveBy(float dx, float dy) {
        float min = 2 * handle;
        if (dragMode == MOVE) {
            // Clamps the shift: with left 20 and dx -50 the shift becomes -20, so the rectangle
            // stops at the edge without changing size.
            dx = Math.max(-left, Math.min(dx, getWidth() - right));
            dy = Math.max(-top, Math.min(dy, getHeight() - bottom));
            left += dx;
            right += dx;
            top += dy;
            bottom += dy;
            return;
        }
        if (dragMode == TOP_LEFT || dragMode == BOTTOM_LEFT)
            left = Math.max(0, Math.min(left + dx, right - min));
        if (dragMode == TOP_RIGHT || dragMode == BOTTOM_RIGHT)
            right = Math.min(getWidth(), Math.max(right + dx, left + min));
        if (dragMode == TOP_LEFT || dragMode == TOP_RIGHT)
            top = Math.max(0, Math.min(top + dy, bottom - min));
        if (dragMode == BOTTOM_LEFT || dragMode == BOTTOM_RIGHT)
            bottom = Math.min(getHeight(), Math.max(bottom + dy, top + min));
    }
}
