package renveno.android.mobile.total.videomaker.slideshow.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The share-in grid's name for the slideshow blur in utils.BitmapBlur.
 */
public class BitmapBlur extends renveno.android.mobile.total.videomaker.slideshow.utils.BitmapBlur {

    public static Bitmap renderScriptBlur(Context context, Bitmap bitmap, int radius) {
        return rsBlur(context, bitmap, radius);
    }
}
