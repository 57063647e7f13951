/*
 * Connects a StoreViewHolder to its row. bind finds the shop-name text view by id and casts it
 * into tvShopName, and unbind clears that field so the view is no longer referenced.
 */
package com.alneren.android.pynoo.controllers.cart;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class OrderPreviewAdapter$StoreViewHolder$$ViewBinder<T extends OrderPreviewAdapter.StoreViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvShopName, "field 'tvShopName'");
    target.tvShopName = finder.castView(view, R.id.tvShopName, "field 'tvShopName'");
  }

  @Override public void unbind(T target) {
    target.tvShopName = null;
  }
}
