/*
 * Binds the fragment's recycler view from its inflated layout when ButterKnife.bind runs, and
 * clears that field on unbind so the fragment keeps no view reference.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.view.View;

import butterknife.ButterKnife;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.alneren.android.pynoo.R;

public class BrandHomeFragment$$ViewBinder<T extends BrandHomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails instead of returning null when the id is missing, and the quoted
    // field name appears in that failure message.
    target.mRecyclerView = (UltimateRecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.ultimate_recycler_view, "field 'mRecyclerView'"), R.id.ultimate_recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
