/*
 * Binds and clears the coupon screen's recycler view: bind finds the required view in the source
 * and stores it in the activity field, and unbind sets that field back to null.
 */
package com.alneren.android.pynoo.controllers.usercenter.discount;

import android.view.View;

import butterknife.ButterKnife;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.alneren.android.pynoo.R;

public class DiscountActivity$$ViewBinder<T extends DiscountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field string names the target field in the error raised when the id is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.ultimate_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.ultimate_recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
