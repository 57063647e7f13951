/*
 * Connects TracingMainFragment's three view fields to its layout: bind looks up
 * swipe_refresh_layout, recycler_view and rl_new_sy in the source, casts each view to the field's
 * type and stores it on the target, and unbind sets those same fields back to null.
 * findRequiredView throws, naming the field, when an id is missing, and castView throws when the
 * view has a different type.
 */
package com.alneren.android.pynoo.controllers.workbench.tracing;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.view.loadmore.ICRecyclerView;

public class TracingMainFragment$$ViewBinder<T extends TracingMainFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        view = (View) finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = (ICRecyclerView) finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
        view = (View) finder.findRequiredView(source, R.id.rl_new_sy, "field 'rl_new_sy'");
        target.rl_new_sy = (RelativeLayout) finder.castView(view, R.id.rl_new_sy, "field 'rl_new_sy'");
    }

    @Override
    public void unbind(T target) {
        // After this the fragment holds no references to its views, so touching these fields
        // before the next bind throws NullPointerException.
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.rl_new_sy = null;
    }
}
