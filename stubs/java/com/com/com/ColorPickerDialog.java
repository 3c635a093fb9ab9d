package com.com.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the outside colour picker library's com.com.com.ColorPickerDialog (an
 * AmbilWarna-style dialog), with the members TouchDragActivity calls. The user taps one of a
 * row of colours (and sets its opacity when alpha is supported); OK reports the colour to
 * onColorSelected, Cancel or Back calls onCancel.
 */
public class ColorPickerDialog {

    public interface OnColorSelectedListener {
        void onCancel(ColorPickerDialog dialog);

        void onColorSelected(ColorPickerDialog dialog, int color);
    }

    private static final int[] COLORS = {Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.WHITE, Color.GRAY, Color.BLACK};
    private final AlertDialog dialog;
    private final View preview;
    private int rgb, alpha;

    public ColorPickerDialog(Context context, int initialColor, boolean supportsAlpha,
                             final OnColorSelectedListener listener) {
        rgb = initialColor & 0xFFFFFF;
        alpha = supportsAlpha ? Color.alpha(initialColor) : 0xFF;
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
        LinearLayout swatches = new LinearLayout(context);
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rgb = color & 0xFFFFFF;
                    showColor();
                }
            });
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, size, 1f));
        }
        content.addView(swatches);
        if (supportsAlpha) {
            SeekBar alphaBar = new SeekBar(context);
            alphaBar.setMax(0xFF);
            alphaBar.setProgress(alpha);
            alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    alpha = progress;
                    showColor();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            content.addView(alphaBar);
        }
        showColor();

        dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onColorSelected(ColorPickerDialog.this, (alpha << 24) | rgb);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(ColorPickerDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(ColorPickerDialog.this);
                    }
                })
                .create();
    }

    private void showColor() {
        preview.setBackgroundColor((alpha << 24) | rgb);
    }

    public void show() {
        dialog.show();
    }
}
