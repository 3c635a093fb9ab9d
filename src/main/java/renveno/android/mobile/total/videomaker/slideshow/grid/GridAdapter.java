/*
 * Turns a list of GridItem into ImageView cells for ImageGridView. swap and remove change the very
 * list passed in, so a caller holding that list sees the new order.
 */
package renveno.android.mobile.total.videomaker.slideshow.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Square image cells of the share-in grid, one per GridItem; swap and remove change only the
 * cells, the grid's listener keeps the path list.
 */
public class GridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GridItem> items;

    public GridAdapter(Context context, ArrayList<GridItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the item's fixed id rather than its position, so an item keeps its id after a
        // swap; ImageGridView passes this id to onItemDeleted.
        return items.get(position).id;
    }

    /**
     * Both positions must be valid indexes. For example, swap(0, 2) on [A, B, C] gives [C, B, A].
     */
    public void swap(int position1, int position2) {
        Collections.swap(items, position1, position2);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Removes by index (the int overload), so later items shift down by one.
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItem item = items.get(position);
        // A recycled cell is reused; every property is set again below, so nothing from its
        // earlier item carries over.
        ImageView cell = convertView == null ? new ImageView(context) : (ImageView) convertView;
        cell.setLayoutParams(new AbsListView.LayoutParams(item.width, item.height));
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.setPadding(item.padding, item.padding, item.padding, item.padding);
        cell.setBackgroundResource(item.backgroundResource);
        // A cell shows as selected when its own path is among pickedPaths.
        cell.setSelected(item.pickedPaths.contains(item.path));
        // A set thumbnail takes priority; otherwise Glide loads the file at path and centre-crops
        // it.
        if (item.thumbnail != null) {
            cell.setImageBitmap(item.thumbnail);
        } else {
            Glide.with(context).load(item.path).centerCrop().into(cell);
        }
        return cell;
    }
}
