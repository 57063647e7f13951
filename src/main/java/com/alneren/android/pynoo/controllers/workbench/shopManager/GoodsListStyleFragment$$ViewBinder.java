/*
 * Fills and clears the three view fields of GoodsListStyleFragment that carry @Bind. bind looks up
 * each view by id in source and casts it to the field's type. unbind sets the fields back to null.
 * The fragment's onCreateView calls ButterKnife.bind, which runs bind before setupRecyclerView
 * reads these fields.
 */
package com.alneren.android.pynoo.controllers.workbench.shopManager;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerView;

public class GoodsListStyleFragment$$ViewBinder<T extends com.alneren.android.pynoo.controllers.workbench.shopManager.GoodsListStyleFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup is required, so a layout without one of these ids fails here instead of
        // leaving the field null.
        target.recyclerView = (ICRecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
        target.emptyView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'"), R.id.empty_view, "field 'emptyView'");
        target.tvTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'"), R.id.tvTitle, "field 'tvTitle'");
    }

    @Override
    public void unbind(T target) {
        target.recyclerView = null;
        target.emptyView = null;
        target.tvTitle = null;
    }
}
