/*
 * Connects the fragment's swipe-refresh container and recycler list fields to views found by id in
 * the inflated layout, and clears them on unbind. Each lookup uses findRequiredView, so a missing
 * id fails at bind time with the field name in the message, and castView assigns the view as the
 * field's declared type.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.view.View;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class StoreMainFragment$$ViewBinder<T extends com.alneren.android.pynoo.controllers.workbench.stores.StoreMainFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
  }
}
