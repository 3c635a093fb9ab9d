/*
 * Draws a colored indicator under one child tab of a horizontal row and slides it toward the next
 * tab as a scroll offset grows. Callers push the current tab index and fractional offset through
 * setScrollPosition, and each change calls invalidate so that onDraw recomputes the indicator's
 * edges and color. Colors come from a custom SlidingTabLayout.ColorCustomizer when one is set,
 * otherwise from the built-in TabColors list. A full-width border rectangle is drawn last along
 * the bottom edge.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int indicatorThickness;
    private final Paint indicatorPaint;

    private final int borderColor;

    private final TabColors defaultColorizer;
    private SlidingTabLayout.ColorCustomizer colorizer;

    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout normally skips onDraw; without this flag neither the indicator nor the
        // border would be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        // Only the RGB of the theme foreground is kept, and alpha 0x26 (38 of 255) is applied for
        // the border paint.
        borderColor = withAlpha(themeForegroundColor,
                (byte) 0x26);

        defaultColorizer = new TabColors();
        defaultColorizer.setColors(0xFF33B5E5);

        bottomBorderThickness = (int) (0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(borderColor);

        // Multiplying by density turns dp into pixels: 3 dp at density 2.0 gives a 6 px indicator,
        // while the border's 0 dp stays 0 at any density.
        indicatorThickness = (int) (3 * density);
        indicatorPaint = new Paint();
    }

    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color),
                Color.blue(color));
    }

    /**
     * Each channel weights color1 by ratio and color2 by the remainder, then truncates to int;
     * alpha is dropped, so the result is opaque. With ratio 0.25, red 100 in color1 and 200 in
     * color2 give 25 + 150 = 175.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio)
                + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * position is the left tab of the pair being scrolled between, and positionOffset is the
     * fraction of the way to the next one; values from 0 to 1 keep the indicator between the two
     * tabs.
     */
    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;

        invalidate();
    }

    void setCustomTabColorizer(SlidingTabLayout.ColorCustomizer customTabColorizer) {
        colorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        colorizer = null;

        // The varargs array is stored by reference, so later writes to it change the colors at the
        // next redraw.
        defaultColorizer.setColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.ColorCustomizer customTabColorizer = colorizer != null ? colorizer
                : defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // selectedPosition must be a valid child index whenever children exist, because
            // getChildAt returns null otherwise.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = customTabColorizer.getIndicatorColor(selectedPosition);

            // Interpolation needs a next tab; on the last tab the indicator stays put whatever the
            // offset.
            if (selectionOffset > 0f
                    && selectedPosition < getChildCount() - 1) {
                int nextColor = customTabColorizer
                        .getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The arguments are passed as (next, current, offset), so the offset is the
                    // weight of the next tab's color.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Each edge moves linearly toward the next tab: current left 0, next left 100 and
                // offset 0.5 put the left edge at 50.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset)
                        * right);
            }

            indicatorPaint.setColor(color);

            canvas.drawRect(left, height - indicatorThickness, right,
                    height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height,
                bottomBorderPaint);
    }

    private static class TabColors implements SlidingTabLayout.ColorCustomizer {

        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors repeat cyclically: with two colors, tab 3 uses index 1. An empty array makes
            // the modulo throw ArithmeticException.
            return colors[position % colors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }

    }

}
