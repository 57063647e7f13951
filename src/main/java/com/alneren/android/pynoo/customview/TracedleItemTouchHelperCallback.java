/*
 * Connects an ItemTouchHelper to the picture grid and an AlbumScrollView. While a drag is active
 * the scroll view is locked, and each reorder step goes to the adapter. After the drag ends,
 * activity.picItemChange runs on a later pass when activity.isMove is true. The callback keeps no
 * order state of its own: mTotalItem is public and read on every call, so a new value takes effect
 * from the next touch. The activity is the only place this callback asks whether anything moved.
 */
package com.alneren.android.pynoo.customview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.alneren.android.pynoo.controllers.workbench.tracing.TracedDetailActivity;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

/**
 * Drag-to-reorder for the trace record's picture grid: only the pictures (positions below
 * mTotalItem, not the trailing add cell) can be dragged, moves go to the adapter, and the grid is
 * rebuilt once a drag that moved something ends. Does nothing when read-only.
 */
public class TracedleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final UltimateViewAdapter adapter;
    /**
     * The number of pictures; positions from here on (the add cell) neither move nor take a drop.
     */
    public int mTotalItem;
    private final AlbumScrollView scrollView;
    /**
     * Checked by every callback; when true, long-press never starts a drag, no movement flags are
     * given and onMove refuses.
     */
    private final Boolean readOnly;
    private final TracedDetailActivity activity;

    public TracedleItemTouchHelperCallback(UltimateViewAdapter adapter, int totalItem, AlbumScrollView scrollView,
                                           Boolean readOnly, TracedDetailActivity activity) {
        this.adapter = adapter;
        this.mTotalItem = totalItem;
        this.scrollView = scrollView;
        this.readOnly = readOnly;
        this.activity = activity;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return !readOnly;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Positions at or beyond mTotalItem get no flags, so they cannot be picked up; with 3
        // pictures, position 3 stays fixed.
        if (readOnly || viewHolder.getAdapterPosition() >= mTotalItem) {
            return makeMovementFlags(0, 0);
        }
        // A grid allows all four directions, and any other layout manager allows only up and down;
        // swipe flags are always 0.
        int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Checking the target as well keeps a picture from being dropped onto the add cell;
        // returning false leaves the item where it is.
        if (readOnly || from >= mTotalItem || to >= mTotalItem) {
            return false;
        }
        // The adapter reorders its data first and then the RecyclerView animates the move; onMove
        // can fire several times in one drag, each time with the current positions.
        adapter.onItemMove(from, to);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Locks the outer scroll view as soon as a drag starts, so vertical finger motion moves
        // the picture rather than the page; clearView releases the lock.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && scrollView != null) {
            scrollView.setScrollable(false);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView runs once the drag and its settle animation finish, so this is where the lock
        // is released in every case.
        if (scrollView != null) {
            scrollView.setScrollable(true);
        }
        // Cells keep the positions they were bound with, so they are bound again after a move.
        if (activity.isMove) {
            // Posted rather than called directly so picItemChange runs after this callback
            // returns, not while ItemTouchHelper is still clearing the view.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    activity.picItemChange();
                }
            });
        }
    }
}
