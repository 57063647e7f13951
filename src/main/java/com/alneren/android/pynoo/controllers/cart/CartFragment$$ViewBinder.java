/*
 * Connects each view field of a CartFragment to the view with the matching id in the inflated
 * layout, and releases those references again. bind looks up each id with findRequiredView and
 * then casts it to the field's type, so a layout that lacks one of the ids fails at bind time
 * instead of leaving a field null. unbind nulls the same six fields, so it must mirror bind
 * exactly.
 */
package com.alneren.android.pynoo.controllers.cart;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerView;

public class CartFragment$$ViewBinder<T extends CartFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * The description string passed with each lookup names the target field, so an error can say
     * which binding could not be made.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.tvAllPrice, "field 'tvAllPrice'");
        target.tvAllPrice = finder.castView(view, R.id.tvAllPrice, "field 'tvAllPrice'");
        view = finder.findRequiredView(source, R.id.cbxAll, "field 'cbxAll'");
        target.cbxAll = finder.castView(view, R.id.cbxAll, "field 'cbxAll'");
        view = finder.findRequiredView(source, R.id.tvStatement, "field 'tvStatement'");
        target.tvStatement = finder.castView(view, R.id.tvStatement, "field 'tvStatement'");
        view = finder.findRequiredView(source, R.id.tvDelete, "field 'tvDelete'");
        target.tvDelete = finder.castView(view, R.id.tvDelete, "field 'tvDelete'");
    }

    /**
     * Sets every field that bind assigned back to null; a field added to bind needs a matching
     * line here.
     */
    @Override public void unbind(T target) {
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.tvAllPrice = null;
        target.cbxAll = null;
        target.tvStatement = null;
        target.tvDelete = null;
    }
}
