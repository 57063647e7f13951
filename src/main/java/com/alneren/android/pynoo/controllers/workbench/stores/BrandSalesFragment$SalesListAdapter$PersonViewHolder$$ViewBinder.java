/*
 * Fills a promotion row holder from its item view. bind finds the required ivSalesItem image and
 * linearSalesListItem layout in source and casts them into ivPic and linearLayoutView, and unbind
 * sets both fields back to null so the holder no longer refers to the row's views.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.view.View;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class BrandSalesFragment$SalesListAdapter$PersonViewHolder$$ViewBinder<T extends com.alneren.android.pynoo.controllers.workbench.stores.BrandSalesFragment.SalesListAdapter.PersonViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivSalesItem, "field 'ivPic'");
    target.ivPic = finder.castView(view, R.id.ivSalesItem, "field 'ivPic'");
    view = finder.findRequiredView(source, R.id.linearSalesListItem, "field 'linearLayoutView'");
    target.linearLayoutView = finder.castView(view, R.id.linearSalesListItem, "field 'linearLayoutView'");
  }

  @Override public void unbind(T target) {
    target.ivPic = null;
    target.linearLayoutView = null;
  }
}
