/*
 * ButterKnife view binder for PhoneTradeActivity. bind looks up seven required views by id in
 * source, casts each one and assigns it to the matching field on the target. unbind sets the same
 * seven fields back to null.
 */
package com.alneren.android.pynoo.controllers.workbench.rechargephone;

import android.view.View;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class PhoneTradeActivity$$ViewBinder<T extends com.alneren.android.pynoo.controllers.workbench.rechargephone.PhoneTradeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not in the layout. The description string names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.tvOrderIdForPhoneTrade, "field 'tvOrderId'");
    target.tvOrderId = finder.castView(view, R.id.tvOrderIdForPhoneTrade, "field 'tvOrderId'");
    view = finder.findRequiredView(source, R.id.tvOrderTimeForPhoneTrade, "field 'tvOrderTime'");
    target.tvOrderTime = finder.castView(view, R.id.tvOrderTimeForPhoneTrade, "field 'tvOrderTime'");
    view = finder.findRequiredView(source, R.id.tvOrderOperatorForPhoneTrade, "field 'tvOrderOperator'");
    target.tvOrderOperator = finder.castView(view, R.id.tvOrderOperatorForPhoneTrade, "field 'tvOrderOperator'");
    view = finder.findRequiredView(source, R.id.tvOrderMoneyForPhoneTrade, "field 'tvOrderMoney'");
    target.tvOrderMoney = finder.castView(view, R.id.tvOrderMoneyForPhoneTrade, "field 'tvOrderMoney'");
    view = finder.findRequiredView(source, R.id.tvOrderStatusForPhoneTrade, "field 'tvOrderStatus'");
    target.tvOrderStatus = finder.castView(view, R.id.tvOrderStatusForPhoneTrade, "field 'tvOrderStatus'");
    view = finder.findRequiredView(source, R.id.tvOrderPhoneForPhoneTrade, "field 'tvOrderPhone'");
    target.tvOrderPhone = finder.castView(view, R.id.tvOrderPhoneForPhoneTrade, "field 'tvOrderPhone'");
    view = finder.findRequiredView(source, R.id.tvOrderPayMoneyForPhoneTrade, "field 'tvOrderPayMoney'");
    target.tvOrderPayMoney = finder.castView(view, R.id.tvOrderPayMoneyForPhoneTrade, "field 'tvOrderPayMoney'");
  }

  /**
   * Clearing the fields means the activity no longer holds references to the layout's views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.tvOrderId = null;
    target.tvOrderTime = null;
    target.tvOrderOperator = null;
    target.tvOrderMoney = null;
    target.tvOrderStatus = null;
    target.tvOrderPhone = null;
    target.tvOrderPayMoney = null;
  }
}
