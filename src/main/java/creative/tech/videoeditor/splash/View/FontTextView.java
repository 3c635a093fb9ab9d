package creative.tech.videoeditor.splash.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Every constructor applies Roboto-Light from assets, so the font file must be bundled; each
 * instance builds its own Typeface, and a missing asset makes construction throw.
 */
public class FontTextView extends TextView {
    public FontTextView(Context context) {
        super(context);
        Typeface t = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        setTypeface(t);
    }

    public FontTextView(Context context, AttributeSet attrs) {

        super(context, attrs);

        Typeface t = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

        setTypeface(t);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Typeface t = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

        setTypeface(t);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

}
