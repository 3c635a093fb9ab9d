/*
 * Keeps one Matrix as the image's transform. fit() resets it to a centred fit whenever the picture
 * or the view size changes, the scale listener multiplies it around the pinch focus, and
 * single-finger moves translate it. After every zoom or pan, keepInView() measures where the
 * picture now lies, shifts it back and applies the matrix.
 */
package renveno.android.mobile.total.videoeditor.cutter.ffmpeg;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image viewer: the picture starts fitted and centred; two fingers zoom it (1x to 5x of the fit)
 * and one finger pans it, without leaving empty space where the picture could cover the view.
 */
public class ZoomImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 5f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Total scale relative to the fitted picture, kept in 1..MAX_ZOOM.
     */
    private float zoom = 1f;
    private float lastX, lastY;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
                // Applying only the ratio keeps the total within bounds: at zoom 4 a gesture
                // factor of 2 gives newZoom 5 and factor 1.25.
                float factor = newZoom / zoom;
                zoom = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // Refits because the new picture may differ in size.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable drawable = getDrawable();
        // Before layout the view is 0 by 0, so nothing is fitted yet; onSizeChanged calls again
        // once the size is known.
        if (drawable == null || getWidth() == 0 || getHeight() == 0)
            return;
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on from the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning waits while a pinch is running, so two fingers never also drag the
                // picture.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                // Updated on every move, even when not panning, so a later single-finger drag
                // starts from where the finger is.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    /** A side smaller than the view stays centred; a larger one may not show a gap at its edges. */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        // Centres the picture: for a view size of 1000 with the picture at 100..700, the shift is
        // (1000 - 700 - 100) / 2 = 100, which moves it to 200..800.
        if (end - start <= size)
            return (size - end - start) / 2;
        // When the picture is larger than the view, a gap at the start is closed by moving it back
        // and a gap at the end by moving it forward; otherwise it stays put.
        if (start > 0)
            return -start;
        if (end < size)
            return size - end;
        return 0;
    }
}
