/*
 * Keeps the GridView of a default-style goods-center row, found once when the row view is created,
 * so binding the row does not search the view tree again.
 */
package com.alneren.android.pynoo.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.alneren.android.pynoo.R;

/**
 * 商户中心-默认样式: a one-row grid for sections whose style_id has no layout of its own.
 */
public class GoodsCenterStyleSupportHolder extends RecyclerView.ViewHolder {

    public GridView gridView;

    public GoodsCenterStyleSupportHolder(View view) {
        super(view);
        // The cast fails at once if the inflated view's gvGoodsCenterSupport is not a GridView.
        gridView = (GridView) view.findViewById(R.id.gvGoodsCenterSupport);
    }
}
