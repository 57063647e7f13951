/*
 * ButterKnife binder for the recharge grid's view holder: bind finds the required
 * bntTenForRecharge view in source and casts it into the holder's button field, and unbind sets
 * that field back to null.
 */
package com.alneren.android.pynoo.controllers.workbench.rechargephone;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class RechargeMobileFragment$RechargeFlowAdapter$RechargeViewHolder$$ViewBinder<T extends RechargeMobileFragment.RechargeFlowAdapter.RechargeViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bntTenForRecharge, "field 'bntTenForRecharge'");
    target.bntTenForRecharge = finder.castView(view, R.id.bntTenForRecharge, "field 'bntTenForRecharge'");
  }

  @Override public void unbind(T target) {
    target.bntTenForRecharge = null;
  }
}
