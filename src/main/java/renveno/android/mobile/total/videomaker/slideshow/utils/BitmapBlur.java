/*
 * Scales and copies the bitmap, reads its pixels into an int array, runs blurRows twice with a
 * transpose between the passes, and writes the pixels back.
 */
package renveno.android.mobile.total.videomaker.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a copy of a bitmap in plain Java (a box blur across, then down); the input is left
 * untouched. Both entry points share this blur, so it runs wherever RenderScript does not.
 */
public class BitmapBlur {

    /**
     * The context is not used. The result is a new bitmap of the same size, blurred with the given
     * radius in pixels.
     */
    public static Bitmap rsBlur(Context context, Bitmap bitmap, int radius) {
        return fastBlur(bitmap, 1, radius);
    }

    // scale shrinks the copy before blurring (1 keeps the size)
    public static Bitmap fastBlur(Bitmap sentBitmap, float scale, int radius) {
        // The target size is rounded. For example, 1000 by 750 at scale 0.25 gives 250 by 188.
        int width = Math.round(sentBitmap.getWidth() * scale);
        int height = Math.round(sentBitmap.getHeight() * scale);
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false)
                .copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        int[] turned = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The first pass blurs rows of width pixels and stores them transposed in turned, which is
        // then height pixels wide. The second pass blurs those rows and transposes back into
        // pixels.
        blurRows(pixels, turned, width, height, radius);
        blurRows(turned, pixels, height, width, radius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // Averages each pixel with radius neighbours on both sides of its row (edges repeat) and
    // writes the rows as columns, so a second call blurs the other direction and turns back.
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        // The averaging window is 2r+1 pixels wide. For example, radius 2 averages 5 pixels, and
        // radius 0 copies each pixel unchanged.
        int window = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the sums over offsets -r to r, clamped to the row, so pixels left of the edge
            // count as the first pixel.
            for (int i = -radius; i <= radius; i++) {
                int c = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Integer division truncates each channel. Alpha is averaged too, so transparency
                // blurs along with colour.
                out[x * height + y] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                // Slides the window by adding the pixel entering at x+r+1 and dropping the one
                // leaving at x-r, both clamped to the row, so each step costs the same whatever
                // the radius. For example, with radius 1 and width 4, moving from x 0 to 1 adds
                // pixel 2 and drops pixel 0.
                int add = in[row + Math.min(x + radius + 1, width - 1)];
                int drop = in[row + Math.max(x - radius, 0)];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }
}
