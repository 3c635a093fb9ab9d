/*
 * Feeds a grid with one cell per AppInfo, showing its name and a Glide-loaded image with the
 * launcher icon as placeholder. The list is stored as passed, not copied, and getView recycles
 * cells by keeping their child views in an AppItemHolder set as the cell's tag.
 */
package creative.tech.videoeditor.splash.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.splash.parser.AppInfo;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {

    ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    boolean showTitle;
    boolean showLogo;
    SparseBooleanArray checkedStates;

    private Activity activity;
    private static LayoutInflater inflater = null;

    public AppListAdapter(Activity activity, ArrayList<AppInfo> apps, boolean showTitle, boolean showLogo) {
        this.apps = apps;
        this.activity = activity;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // apps.size() is read here, so a null list fails in the constructor.
        checkedStates = new SparseBooleanArray(apps.size());
        this.showTitle = showTitle;
        this.showLogo = showLogo;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the AppInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AppItemHolder holder;
        // Only a freshly inflated cell looks up its child views; recycled cells reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.exit_list_item, parent, false);
            holder = new AppItemHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.ivApp);
            holder.name = (TextView) convertView
                    .findViewById(R.id.txtName);
            holder.cardView = (LinearLayout) convertView.findViewById(R.id.card_view);
            convertView.setTag(holder);
        } else {
            holder = (AppItemHolder) convertView.getTag();
        }
        holder.name.setText(apps.get(position).getName());

        Glide.with(activity).load(apps.get(position).getImageUrl()).centerCrop().placeholder(R.mipmap.ic_launcher).crossFade().into(holder.icon);
        // Selecting the label is what lets a marquee-ellipsized TextView scroll, if the item
        // layout uses that mode.
        holder.name.setSelected(true);

        // setClipToOutline exists only from API 21 (Lollipop), so older devices skip the clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.icon.setClipToOutline(true);
        }

        System.gc();

        return convertView;
    }

    /**
     * Caches a cell's child views so findViewById runs once per inflated cell.
     */
    static class AppItemHolder {
        TextView name;
        ImageView icon;
        LinearLayout cardView;
    }
}
