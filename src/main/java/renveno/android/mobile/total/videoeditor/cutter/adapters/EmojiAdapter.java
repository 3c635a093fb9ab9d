/*
 * BaseAdapter for a grid of fixed emoji pictures: each cell is a square ImageView created once and
 * reused through convertView; getItem gives the drawable id and getItemId the index.
 */
package renveno.android.mobile.total.videoeditor.cutter.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import creative.tech.videoeditor.R;

/**
 * Grid of the emoji pictures. Position i shows emojiIds[i], which TouchDragActivity decodes as the
 * overlay bitmap, so the ids must be raster drawables.
 */
public class EmojiAdapter extends BaseAdapter {
    /**
     * The array order is the grid order, and getCount reads its length, so adding an id adds a
     * cell.
     */
    public static int[] emojiIds = {
            R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3,
            R.drawable.emoji_4, R.drawable.emoji_5, R.drawable.emoji_6};

    private Context context;

    public EmojiAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return emojiIds.length;
    }

    public Object getItem(int position) {
        return emojiIds[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView here came from an earlier getView of this adapter, so the cast holds.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // 80 dp cells with the picture scaled inside.
            int size = (int) (80 * context.getResources().getDisplayMetrics().density);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The padding is a tenth of the cell on each side, e.g. 24 px on a 240 px cell when
            // density is 3.
            imageView.setPadding(size / 10, size / 10, size / 10, size / 10);
        }
        imageView.setImageResource(emojiIds[position]);
        return imageView;
    }
}
