/*
 * Draws a star that toggles between two colours on each click.
 */
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stands in for jd-alexander's LikeButton (com.like.LikeButton): a star that lights up on a click
 * and goes dark again on the next one.
 */
public class LikeButton extends FrameLayout implements View.OnClickListener {
    private final TextView star;
    private boolean liked;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        star = new TextView(context);
        star.setText("\u2605");
        star.setTextSize(32);
        star.setGravity(Gravity.CENTER);
        star.setTextColor(Color.LTGRAY);
        addView(star, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Unlike the library, no animation runs and no like listener is notified.
        liked = !liked;
        star.setTextColor(liked ? Color.rgb(255, 193, 7) : Color.LTGRAY);
    }

    public boolean isLiked() {
        return liked;
    }
}
