/*
 * Connects an AddressViewHolder to its row layout. bind looks up the name, phone, address and
 * choose-prompt views by id in source and stores them in the holder's fields. unbind clears those
 * fields so the holder no longer references the views.
 */
package com.alneren.android.pynoo.controllers.cart;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class OrderPreviewAdapter$AddressViewHolder$$ViewBinder<T extends OrderPreviewAdapter.AddressViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvPhone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tvPhone, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.tvAddress, "field 'tvAddress'");
    target.tvAddress = finder.castView(view, R.id.tvAddress, "field 'tvAddress'");
    // The prompt field is declared as a plain View, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.tvChooseAddress, "field 'tvChooseAddress'");
    target.tvChooseAddress = view;
  }

  @Override public void unbind(T target) {
    target.tvName = null;
    target.tvPhone = null;
    target.tvAddress = null;
    target.tvChooseAddress = null;
  }
}
