/*
 * Feeds a grid with one square thumbnail cell per image path in the shared MediaUtils.imagePaths
 * list. getView works out how many columns fit the screen width and sizes each new cell to match.
 * It keeps the cell's image view in a holder tag, then has Glide load the path into it, showing a
 * placeholder until the image arrives.
 */
package renveno.android.mobile.total.videoeditor.cutter.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import creative.tech.videoeditor.R;

import renveno.android.mobile.total.videoeditor.cutter.MediaUtils;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
    ArrayList<String> imagePaths = MediaUtils.imagePaths;
    private Activity activity;

    public ImageGridAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int device_width = dm.widthPixels;
        int device_height = dm.heightPixels;
        if(device_height < device_width)

            device_height = device_height + 50;
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        float density = activity.getResources().getDisplayMetrics().density;
        int imagesPerRow = 4;
        // one column per 100dp of screen width, at most four
        imagesPerRow = (int) (width / (100.0f * density));
        // Caps the count at four: 1080 px at density 3 gives 3.6, so 3 columns, while 1440 px at
        // density 2 gives 7, which is cut to 4.
        imagesPerRow = 4 < imagesPerRow ? 4 : imagesPerRow;

        View cell = convertView;
        ImageViewHolder holder = null;
        if (convertView == null) {
            cell = LayoutInflater.from(activity).inflate(
                    R.layout.layout_images, parent, false);
            holder = new ImageViewHolder();
            // Cells are square, each side being the screen width divided by the column count, e.g.
            // 1080 / 3 = 360 px.
            cell.setLayoutParams(new AbsListView.LayoutParams(device_width/imagesPerRow, device_width/imagesPerRow));
            cell.setPadding(1, 1, 1, 1);
            // The id comes from the design support library's R class, not from the app's own.
            holder.thumbnail = (ImageView) cell.findViewById(android.support.design.R.id.image);
            cell.setTag(holder);
        } else
            holder = (ImageViewHolder) cell.getTag();

        // A new Glide load starts on each bind, replacing any earlier request on the same view, so
        // a recycled cell shows the image for its new position.
        Glide.with(activity).load(imagePaths.get(position)).placeholder(R.drawable.overlay).crossFade().into(holder.thumbnail);
        return cell;
    }

    static class ImageViewHolder {
        ImageView thumbnail;
    }
}
