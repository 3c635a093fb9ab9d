/*
 * Routes all touches through dispatchTouchEvent. While no drag runs, events go to GridView, which
 * turns a long press into onItemLongClick. Once startDrag sets dragPosition, this view consumes
 * every event itself, moving the floating copy and updating the delete view until the finger is
 * lifted or the gesture is cancelled. The listener, delete view and drag controller are used
 * without null checks on the click and drag paths, so they must be set before the first touch.
 */
package renveno.android.mobile.total.videomaker.slideshow.grid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A GridView whose cells can be dragged after a long press (or at once, with swipe enabled):
 * dropping a cell on another swaps the two, dropping it on the delete view removes it. The
 * listener hears each change before the adapter makes it.
 */
public class ImageGridView extends GridView implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener {

    /**
     * In the shown code, onDragStarted is always given INVALID_POSITION as anotherIndex.
     * onDragEnded gets the position under the finger, or INVALID_POSITION when the finger is over
     * no cell.
     */
    public interface GridListener {
        void onItemClicked();

        void onItemLongPressed();

        void onGridLayoutChanged();

        void onDragStarted(View view, int dragIndex, int anotherIndex);

        void swapItems(int index1, int index2);

        void onItemDeleted(int position, int itemId);

        void onDragEnded(View view, int dragIndex, int anotherIndex);

        void onDragFinished();

        void onSelectionCleared();

        void onGridScrolled();
    }

    private GridListener listener;
    private DeleteImageView deleteView;
    private DragController dragController;
    private boolean swipeEnabled;
    /**
     * Holds INVALID_POSITION while no drag runs; this is the flag dispatchTouchEvent checks.
     */
    private int dragPosition = INVALID_POSITION;
    private View dragCell;
    /**
     * Event coordinates relative to this view. downX and downY keep the ACTION_DOWN point for the
     * swipe test.
     */
    private float downX, downY, lastX, lastY;

    public ImageGridView(Context context) {
        super(context);
        setOnItemLongClickListener(this);
        setOnItemClickListener(this);
    }

    public void setGridListener(GridListener listener) {
        this.listener = listener;
    }

    public void setDeleteView(DeleteImageView deleteView) {
        this.deleteView = deleteView;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Called for every tap on a cell; the tapped position is not passed on.
        listener.onItemClicked();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no click follows it.
        listener.onItemLongPressed();
        startDrag(view, position);
        return true;
    }

    private void startDrag(View cell, int position) {
        int[] location = new int[2];
        // The lastX and lastY values are relative to this view; adding its screen offset gives the
        // screen point the drag controller needs.
        getLocationOnScreen(location);
        dragPosition = position;
        dragCell = cell;
        dragController.startDrag(cell, location[0] + lastX, location[1] + lastY);
        deleteView.setVisibility(VISIBLE);
        listener.onDragStarted(cell, position, INVALID_POSITION);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stored before anything else, so a startDrag run from the long-click callback uses the
        // latest finger point.
        lastX = event.getX();
        lastY = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX;
            downY = lastY;
        }
        // With swipe enabled, a move farther than the touch slop from the down point starts a drag
        // of the cell under the down point, without waiting for a long press. For example, with a
        // 16 px slop, a move of 12 across and 10 down is about 15.6 px, so no drag starts yet.
        if (dragPosition == INVALID_POSITION && swipeEnabled && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(lastX - downX, lastY - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            int position = pointToPosition((int) downX, (int) downY);
            if (position != INVALID_POSITION) {
                // getChildAt takes an index among the visible children, not an adapter position.
                // For example, position 7 with first visible position 6 is child 1.
                startDrag(getChildAt(position - getFirstVisiblePosition()), position);
            }
        }
        // With no drag, GridView handles the event normally: scrolling, clicks and the long-press
        // timer.
        if (dragPosition == INVALID_POSITION) {
            return super.dispatchTouchEvent(event);
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        float screenX = location[0] + lastX;
        float screenY = location[1] + lastY;
        // During a drag GridView never receives these events, so it neither scrolls nor clicks
        // until endDrag.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragController.moveTo(screenX, screenY);
                // Called only to update the delete view's level; its result is not used here.
                deleteView.isOver(screenX, screenY);
                break;
            case MotionEvent.ACTION_UP:
                drop(screenX, screenY);
                endDrag(event);
                break;
            // A cancelled gesture neither swaps nor deletes anything.
            case MotionEvent.ACTION_CANCEL:
                listener.onSelectionCleared();
                endDrag(event);
                break;
        }
        return true;
    }

    private void drop(float screenX, float screenY) {
        // The target cell is found in view coordinates, while the delete test below uses screen
        // coordinates.
        int target = pointToPosition((int) lastX, (int) lastY);
        // The listener hears about the drop before the adapter changes anything.
        listener.onDragEnded(dragCell, dragPosition, target);
        // Delete wins over swap when the finger is over the delete view.
        if (deleteView.isOver(screenX, screenY)) {
            // The id is read before remove, because afterwards this position holds another item.
            listener.onItemDeleted(dragPosition, (int) getAdapter().getItemId(dragPosition));
            ((GridAdapter) getAdapter()).remove(dragPosition);
        } else if (target != INVALID_POSITION && target != dragPosition) {
            // The listener swaps first and the adapter second. A drop on the cell itself, or on no
            // cell, changes nothing.
            listener.swapItems(dragPosition, target);
            ((GridAdapter) getAdapter()).swap(dragPosition, target);
        }
    }

    // Ends the drag and lets the grid drop its own touch state
    private void endDrag(MotionEvent event) {
        // The action is rewritten to CANCEL before GridView sees it, so it ends the gesture and
        // clears its pressed state. This changes the caller's event object. onDragFinished comes
        // last, after the state is reset.
        dragController.endDrag();
        deleteView.setVisibility(INVISIBLE);
        dragPosition = INVALID_POSITION;
        dragCell = null;
        event.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(event);
        listener.onDragFinished();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only when the grid's bounds changed. The null check is needed because layout can run
        // before setGridListener.
        if (changed && listener != null) {
            listener.onGridLayoutChanged();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Fires on every scroll offset change, whether from a fling or from code.
        if (listener != null) {
            listener.onGridScrolled();
        }
    }
}
