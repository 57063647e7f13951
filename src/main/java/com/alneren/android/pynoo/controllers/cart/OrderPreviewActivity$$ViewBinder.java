/*
 * Binds the order preview activity's list, total-price text and commit button to their fields by
 * view id, and clears those fields on unbind.
 */
package com.alneren.android.pynoo.controllers.cart;

import android.view.View;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class OrderPreviewActivity$$ViewBinder<T extends com.alneren.android.pynoo.controllers.cart.OrderPreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the layout lacks this id, so a
    // renamed id surfaces at bind time instead of as a later null.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.tvAllPrice, "field 'tvAllPrice'");
    target.tvAllPrice = finder.castView(view, R.id.tvAllPrice, "field 'tvAllPrice'");
    view = finder.findRequiredView(source, R.id.tvCommit, "field 'tvCommit'");
    target.tvCommit = finder.castView(view, R.id.tvCommit, "field 'tvCommit'");
  }

  /**
   * Nulling each bound field stops the activity from holding views after unbinding.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.tvAllPrice = null;
    target.tvCommit = null;
  }
}
