/*
 * A TextView whose every constructor swaps in the Roboto-Light typeface loaded from the app's
 * assets, so the font applies whether the view is built in code or inflated from XML.
 */
package creative.tech.videoeditor.splash.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {
    public FontTextView(Context context) {
        super(context);
        // Each instance creates its own Typeface from the asset rather than sharing one.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"));
    }

    public FontTextView(Context context, AttributeSet attrs) {

        super(context, attrs);

        setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"));
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

}
