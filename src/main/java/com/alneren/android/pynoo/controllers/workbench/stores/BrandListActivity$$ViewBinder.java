/*
 * Connects BrandListActivity to its layout. bind looks up the required view with id
 * ultimate_recycler_view in source, casts it and stores it in the target's mRecyclerView, and
 * unbind sets that field back to null.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.view.View;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class BrandListActivity$$ViewBinder<T extends com.alneren.android.pynoo.controllers.workbench.stores.BrandListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ultimate_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.ultimate_recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
