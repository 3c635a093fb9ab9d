/*
 * Draws a horizontal track with two circular thumbs and maps touch positions to values. A touch x
 * becomes a fraction through toNormalized, that fraction is stored, and toValue turns it into a
 * value of the bar's number type when the listener is told. Drawing and touch share toX and
 * toNormalized, which leave one thumb radius at each end so the circles stay inside the view.
 */
package renveno.android.mobile.total.videoeditor.cutter.ffmpeg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with two thumbs that select a range between absoluteMin and absoluteMax. Both thumbs start
 * at the ends. The listener hears the selected values while a thumb is dragged.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * The runtime class of absoluteMin picks the number type handed to the listener.
     */
    private final T absoluteMin, absoluteMax;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    // Thumb positions as fractions 0..1 of the bar.
    private double normalizedMin = 0d, normalizedMax = 1d;
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        // 12 dp in pixels: 24 px at density 2, which gives a default height of 96 px in onMeasure.
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    private T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double min = absoluteMin.doubleValue();
        double v = min + normalized * (absoluteMax.doubleValue() - min);
        Number n;
        // Integer ranges round to the nearest whole number, and any type other than Integer or
        // Double comes back as Float. Example: a 0..60 range at 0.25 gives 15.
        if (absoluteMin instanceof Integer)
            n = (int) Math.round(v);
        else if (absoluteMin instanceof Double)
            n = v;
        else
            n = (float) v;
        return (T) n;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the bar asks for 200 px; the height is four thumb radii unless the
        // parent fixes it exactly.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (thumbRadius * 4);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
            height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float toX(double normalized) {
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        // Example: width 448 with radius 24 leaves a 400 px track, so x = 124 gives (124 - 24) /
        // 400 = 0.25; touches beyond either end clamp to 0 or 1.
        double n = (x - thumbRadius) / (getWidth() - 2 * thumbRadius);
        return Math.max(0d, Math.min(1d, n));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(toX(0), y, toX(1), y, paint);
        paint.setColor(0xFF2196F3);
        canvas.drawLine(toX(normalizedMin), y, toX(normalizedMax), y, paint);
        canvas.drawCircle(toX(normalizedMin), y, thumbRadius, paint);
        canvas.drawCircle(toX(normalizedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float x = event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The nearer thumb is taken; on a tie, the one that can still move that way.
            float toMin = Math.abs(x - toX(normalizedMin)), toMax = Math.abs(x - toX(normalizedMax));
            draggingMin = toMin < toMax || (toMin == toMax && x < toX(normalizedMin));
            // Stops a scrolling parent from taking the drag over once a thumb is grabbed.
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() != MotionEvent.ACTION_MOVE
                && event.getActionMasked() != MotionEvent.ACTION_UP) {
            // Other actions, such as cancel or a second finger, are consumed without moving a
            // thumb.
            return true;
        }
        // Down, move and up all move the chosen thumb, clamped against the other so the min never
        // passes the max.
        if (draggingMin)
            normalizedMin = Math.min(toNormalized(x), normalizedMax);
        else
            normalizedMax = Math.max(toNormalized(x), normalizedMin);
        invalidate();
        if (listener != null)
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        return true;
    }
}
