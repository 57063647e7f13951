/*
 * Reserves space for a divider next to each row in getItemOffsets, then paints the theme's divider
 * drawable into that space in onDraw. Both methods use the same size() and the same first and last
 * rules, so the drawn bounds match the gaps left by layout. VERTICAL_LIST puts dividers above and
 * below rows, and any other orientation value puts them to the left and right. When the theme has
 * no divider, no space is reserved and nothing is drawn.
 */
package com.alneren.android.pynoo.controllers.base.view.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a RecyclerView, optionally also before the
 * first row and after the last one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    /**
     * Read from the context's theme; index 0 in getDrawable below refers to the first entry of
     * this array.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable mDivider;
    private final int mOrientation;
    private final boolean mShowFirstDivider;
    private final boolean mShowLastDivider;

    public DividerItemDecoration(Context context, int orientation) {
        this(context, orientation, false, false);
    }

    public DividerItemDecoration(Context context, int orientation, boolean showFirstDivider, boolean showLastDivider) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The TypedArray is returned once the drawable is read; the drawable itself stays in
        // mDivider.
        a.recycle();
        mOrientation = orientation;
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    private int size() {
        if (mDivider == null) {
            return 0;
        }
        // Uses height for vertical lists and width otherwise, since that is the divider's
        // thickness across the scroll direction.
        int size = mOrientation == VERTICAL_LIST ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
        // A drawable with no intrinsic size (-1) or zero size still gets 1 px, so the divider
        // stays visible.
        return size > 0 ? size : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // With 5 items, only position 0 gets space before it, and only when mShowFirstDivider is
        // set.
        int before = position == 0 && mShowFirstDivider ? size() : 0;
        // Positions 0 to 3 always get space after them; position 4, the last, gets it only when
        // mShowLastDivider is set.
        int after = position < count - 1 || mShowLastDivider ? size() : 0;
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int count = state.getItemCount();
        // Only attached children are walked, so dividers are painted just for rows currently laid
        // out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == VERTICAL_LIST) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                if (position == 0 && mShowFirstDivider) {
                    // The first divider ends at the outer edge of the child's top margin and
                    // extends size() upward into the space reserved as "before".
                    int bottom = child.getTop() - params.topMargin;
                    mDivider.setBounds(left, bottom - size(), right, bottom);
                    mDivider.draw(c);
                }
                if (position < count - 1 || mShowLastDivider) {
                    // Starts past the bottom margin so the divider fills the "after" gap and does
                    // not overlap the row.
                    int top = child.getBottom() + params.bottomMargin;
                    mDivider.setBounds(left, top, right, top + size());
                    mDivider.draw(c);
                }
            } else {
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                if (position == 0 && mShowFirstDivider) {
                    // Same rule as the vertical case, turned sideways: the divider ends at the
                    // left margin edge and extends size() to the left.
                    int right = child.getLeft() - params.leftMargin;
                    mDivider.setBounds(right - size(), top, right, bottom);
                    mDivider.draw(c);
                }
                if (position < count - 1 || mShowLastDivider) {
                    int left = child.getRight() + params.rightMargin;
                    mDivider.setBounds(left, top, left + size(), bottom);
                    mDivider.draw(c);
                }
            }
        }
    }
}
