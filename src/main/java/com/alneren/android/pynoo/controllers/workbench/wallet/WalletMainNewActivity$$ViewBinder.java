/*
 * Connects the views in the layout to the package-visible fields of WalletMainNewActivity, matched
 * by resource id, for ButterKnife.bind. bind looks up each of the seven ids in source and casts
 * the view it finds to the type of the matching field. unbind clears the same seven fields.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class WalletMainNewActivity$$ViewBinder<T extends WalletMainNewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, using the given field description, when an id is missing from the
    // layout, so every id here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.linearWorkBenchToolWalletMain, "field 'linear'");
    target.linear = finder.castView(view, R.id.linearWorkBenchToolWalletMain, "field 'linear'");
    view = finder.findRequiredView(source, R.id.tvAvailableForWorkBenchToolWalletMain, "field 'tvWithdrawalAmount'");
    target.tvWithdrawalAmount = finder.castView(view, R.id.tvAvailableForWorkBenchToolWalletMain, "field 'tvWithdrawalAmount'");
    view = finder.findRequiredView(source, R.id.tvCashForWorkBenchToolWalletMain, "field 'tvCash'");
    target.tvCash = finder.castView(view, R.id.tvCashForWorkBenchToolWalletMain, "field 'tvCash'");
    view = finder.findRequiredView(source, R.id.tvFreezeForWorkBenchToolWalletMain, "field 'tvFreeze'");
    target.tvFreeze = finder.castView(view, R.id.tvFreezeForWorkBenchToolWalletMain, "field 'tvFreeze'");
    view = finder.findRequiredView(source, R.id.tvCashDoForWorkBenchToolWalletMain, "field 'tvCashDo'");
    target.tvCashDo = finder.castView(view, R.id.tvCashDoForWorkBenchToolWalletMain, "field 'tvCashDo'");
    view = finder.findRequiredView(source, R.id.tvTradeDetailForWorkBenchToolWalletMain, "field 'tvTradeDetail'");
    target.tvTradeDetail = finder.castView(view, R.id.tvTradeDetailForWorkBenchToolWalletMain, "field 'tvTradeDetail'");
    view = finder.findRequiredView(source, R.id.tvCashManageForWorkBenchToolWalletMain, "field 'tvCashManage'");
    target.tvCashManage = finder.castView(view, R.id.tvCashManageForWorkBenchToolWalletMain, "field 'tvCashManage'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields drops the references to the views, so the target must not touch them
    // after unbind.
    target.linear = null;
    target.tvWithdrawalAmount = null;
    target.tvCash = null;
    target.tvFreeze = null;
    target.tvCashDo = null;
    target.tvTradeDetail = null;
    target.tvCashManage = null;
  }
}
