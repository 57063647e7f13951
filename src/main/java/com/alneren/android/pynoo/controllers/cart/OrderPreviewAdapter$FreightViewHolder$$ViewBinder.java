/*
 * Connects a FreightViewHolder to its row. bind finds the freight text view by id and stores it in
 * tvFreight, and unbind clears that reference so the holder no longer keeps the view.
 */
package com.alneren.android.pynoo.controllers.cart;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class OrderPreviewAdapter$FreightViewHolder$$ViewBinder<T extends OrderPreviewAdapter.FreightViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvFreight, "field 'tvFreight'");
    target.tvFreight = finder.castView(view, R.id.tvFreight, "field 'tvFreight'");
  }

  @Override public void unbind(T target) {
    target.tvFreight = null;
  }
}
