/*
 * Wires the option button of a recharge-option view holder: bind looks up the required view by id
 * in the source, casts it and stores it on the target, and unbind sets that field back to null.
 */
package com.alneren.android.pynoo.controllers.workbench.rechargephone;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class RechargeFlowFragment$RechargeFlowAdapter$RechargeViewHolder$$ViewBinder<T extends RechargeFlowFragment.RechargeFlowAdapter.RechargeViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.bntTenForRecharge, "field 'bntTenForRecharge'");
        target.bntTenForRecharge = finder.castView(view, R.id.bntTenForRecharge, "field 'bntTenForRecharge'");
    }

    @Override public void unbind(T target) {
        target.bntTenForRecharge = null;
    }
}
