/*
 * Connects a PriceViewHolder to its row. bind finds the goods-count and store-price text views by
 * id, casts them and stores them in the holder, and unbind sets both fields back to null. A
 * missing id makes findRequiredView fail with the given description.
 */
package com.alneren.android.pynoo.controllers.cart;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class OrderPreviewAdapter$PriceViewHolder$$ViewBinder<T extends OrderPreviewAdapter.PriceViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvGoodsNum, "field 'tvGoodsNum'");
    target.tvGoodsNum = finder.castView(view, R.id.tvGoodsNum, "field 'tvGoodsNum'");
    view = finder.findRequiredView(source, R.id.tvStorePrice, "field 'tvStorePrice'");
    target.tvStorePrice = finder.castView(view, R.id.tvStorePrice, "field 'tvStorePrice'");
  }

  @Override public void unbind(T target) {
    target.tvGoodsNum = null;
    target.tvStorePrice = null;
  }
}
