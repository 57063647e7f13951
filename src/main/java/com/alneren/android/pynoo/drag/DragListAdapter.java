/*
 * Holds the names a DragListView reorders and renders them as rows. A drag runs copyList, then any
 * number of exchangeCopy calls as the dragged row passes others, then pastList. Between the first
 * and last call the rows come from a working copy, so the caller's list changes only once, at the
 * end. With showDropItem(false), the row at invisiblePosition is hidden to leave a gap where the
 * dragged row will land.
 */
package com.alneren.android.pynoo.drag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alneren.android.pynoo.R;

import java.util.ArrayList;
import java.util.List;

/** The adapter a DragListView needs: rows of names with a drag handle, reordered by dragging. */
public class DragListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's own list; pastList writes the new order back into it in place.
     */
    private List<String> items;
    private List<String> copy = new ArrayList<>();
    private boolean dragging;
    private boolean showItem = true;
    private int invisiblePosition = -1;
    private int height;
    private boolean isSameDragDirection = true;
    private int lastFlag = -1;

    public DragListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Every read goes through this, so getCount, getItem and getView see the working copy during a
     * drag.
     */
    private List<String> shown() {
        return dragging ? copy : items;
    }

    @Override
    public int getCount() {
        return shown().size();
    }

    @Override
    public Object getItem(int position) {
        return shown().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes whenever it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_drag, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.drag_item_text)).setText(shown().get(position));
        // Set on every bind because a recycled row view may have been hidden while showing another
        // position.
        convertView.setVisibility(!showItem && position == invisiblePosition ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    public void showDropItem(boolean showItem) {
        this.showItem = showItem;
    }

    public void setInvisiblePosition(int position) {
        invisiblePosition = position;
    }

    /** Starts a drag: the rows are shown from a working copy from now on. */
    public void copyList() {
        copy = new ArrayList<>(items);
        dragging = true;
    }

    /** Moves the dragged row of the working copy from one place to another. */
    public void exchangeCopy(int startPosition, int endPosition) {
        if (startPosition < 0 || startPosition >= copy.size() || endPosition < 0 || endPosition >= copy.size()) {
            return;
        }
        // Removing and then inserting shifts the rows in between: [A,B,C,D] moved from 0 to 2
        // becomes [B,C,A,D].
        String moved = copy.remove(startPosition);
        copy.add(endPosition, moved);
        // The hidden gap follows the dragged row to its new place.
        invisiblePosition = endPosition;
        notifyDataSetChanged();
    }

    /** Ends a drag: the working copy becomes the order. */
    public void pastList() {
        // Without this guard, a pastList with no copyList before it would replace items with an
        // empty or leftover copy.
        if (dragging) {
            items.clear();
            items.addAll(copy);
        }
        dragging = false;
        notifyDataSetChanged();
    }

    public void setLastFlag(int flag) {
        lastFlag = flag;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIsSameDragDirection(boolean value) {
        isSameDragDirection = value;
    }
}
