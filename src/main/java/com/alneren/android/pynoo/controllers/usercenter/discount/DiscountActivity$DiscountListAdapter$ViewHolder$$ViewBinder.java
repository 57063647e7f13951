/*
 * Wires a coupon row's four text views onto its holder: bind finds each required view by id in the
 * source and casts it into the matching field, and unbind sets all four fields back to null.
 */
package com.alneren.android.pynoo.controllers.usercenter.discount;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class DiscountActivity$DiscountListAdapter$ViewHolder$$ViewBinder<T extends DiscountActivity.DiscountListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field string names the target field in the error ButterKnife raises when that id is
    // missing from the row layout.
    view = finder.findRequiredView(source, R.id.tvPriceDiscountItem, "field 'tvPrice'");
    target.tvPrice = finder.castView(view, R.id.tvPriceDiscountItem, "field 'tvPrice'");
    view = finder.findRequiredView(source, R.id.tvScopeDiscountItem, "field 'tvScope'");
    target.tvScope = finder.castView(view, R.id.tvScopeDiscountItem, "field 'tvScope'");
    view = finder.findRequiredView(source, R.id.tvConditionsDiscountItem, "field 'tvConditions'");
    target.tvConditions = finder.castView(view, R.id.tvConditionsDiscountItem, "field 'tvConditions'");
    view = finder.findRequiredView(source, R.id.tvStartEndTimeDiscountItem, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tvStartEndTimeDiscountItem, "field 'tvTime'");
  }

  /**
   * The fields don't depend on each other, so the order in which they are cleared doesn't matter.
   */
  @Override public void unbind(T target) {
    target.tvPrice = null;
    target.tvScope = null;
    target.tvConditions = null;
    target.tvTime = null;
  }
}
