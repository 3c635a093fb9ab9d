/*
 * Abstract base for a sideways-scrolling item view: subclasses take an adapter, build the item
 * views and call performItemClick when one is tapped, which forwards the tap to the registered
 * listener.
 */
package creative.tech.videoeditor.splash.horizontalgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * Base of a horizontally scrolling grid whose items come from an adapter, in the manner of
 * AdapterView: it reports item taps to its OnItemClickListener.
 */
public abstract class HorizontalGridBase<T extends Adapter> extends HorizontalScrollView {

    /**
     * May be null; taps are then dropped.
     */
    private OnItemClickListener onItemClickListener;

    public HorizontalGridBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    protected void performItemClick(View view, int position, long id) {
        if (onItemClickListener != null) {
            // The grid itself is passed as parent, in the same role as AdapterView's parent
            // argument.
            onItemClickListener.onItemClick(this, view, position, id);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(HorizontalGridBase<?> parent, View view, int position, long id);
    }
}
