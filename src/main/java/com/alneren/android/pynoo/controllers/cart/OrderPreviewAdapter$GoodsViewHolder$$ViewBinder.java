/*
 * Connects a GoodsViewHolder to its row. bind finds the picture, title, spec, price and quantity
 * views by id in source, casts each to its field's type and stores it, and unbind nulls all five
 * fields. findRequiredView fails with the given description when an id is absent from the layout.
 */
package com.alneren.android.pynoo.controllers.cart;

import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alneren.android.pynoo.R;

public class OrderPreviewAdapter$GoodsViewHolder$$ViewBinder<T extends OrderPreviewAdapter.GoodsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img, "field 'img'");
    target.img = finder.castView(view, R.id.img, "field 'img'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    // The id tvSpec fills the field named spec, so the id and field names differ only here.
    view = finder.findRequiredView(source, R.id.tvSpec, "field 'spec'");
    target.spec = finder.castView(view, R.id.tvSpec, "field 'spec'");
    view = finder.findRequiredView(source, R.id.tvPrice, "field 'tvPrice'");
    target.tvPrice = finder.castView(view, R.id.tvPrice, "field 'tvPrice'");
    view = finder.findRequiredView(source, R.id.edtNum, "field 'edtNum'");
    target.edtNum = finder.castView(view, R.id.edtNum, "field 'edtNum'");
  }

  @Override public void unbind(T target) {
    target.img = null;
    target.tvTitle = null;
    target.spec = null;
    target.tvPrice = null;
    target.edtNum = null;
  }
}
