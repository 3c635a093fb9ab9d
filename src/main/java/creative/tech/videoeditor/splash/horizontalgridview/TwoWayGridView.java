/*
 * Concrete grid that lays out all of a ListAdapter's views in one horizontal LinearLayout inside
 * the scroll view, with no recycling.
 */
package creative.tech.videoeditor.splash.horizontalgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows every item of its adapter in one row that scrolls sideways; a tap reports the item's
 * position and the adapter's id for it.
 */
public class TwoWayGridView extends HorizontalGridBase<ListAdapter> {

    /**
     * The scroll view's only child, since a HorizontalScrollView holds at most one direct child.
     */
    private final LinearLayout row;

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    /**
     * Builds one view per item at once; a new adapter replaces all earlier views.
     */
    @Override
    public void setAdapter(final ListAdapter adapter) {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            // No convertView is passed, so every item is a new view from the adapter.
            final View item = adapter.getView(i, null, row);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(item, position, adapter.getItemId(position));
                }
            });
            row.addView(item);
        }
    }
}
