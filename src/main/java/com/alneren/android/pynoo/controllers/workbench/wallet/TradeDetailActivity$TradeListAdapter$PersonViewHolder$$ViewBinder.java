/*
 * Looks up each required view of one trade list row by id inside the source and casts it into the
 * matching field of the row holder, with a description string naming that field for any lookup
 * failure. The unbind method nulls every field again so the holder stops referring to the row's
 * views.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class TradeDetailActivity$TradeListAdapter$PersonViewHolder$$ViewBinder<T extends TradeDetailActivity.TradeListAdapter.PersonViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.linearForListItemTrade, "field 'linearLayout'");
    target.linearLayout = finder.castView(view, R.id.linearForListItemTrade, "field 'linearLayout'");
    view = finder.findRequiredView(source, R.id.tvTradeNumberForTradeListItem, "field 'tvTradeNumber'");
    target.tvTradeNumber = finder.castView(view, R.id.tvTradeNumberForTradeListItem, "field 'tvTradeNumber'");
    view = finder.findRequiredView(source, R.id.tvTradeTimeForTradeListItem, "field 'tvTradeTime'");
    target.tvTradeTime = finder.castView(view, R.id.tvTradeTimeForTradeListItem, "field 'tvTradeTime'");
    view = finder.findRequiredView(source, R.id.tvTradeMoneyForTradeListItem, "field 'tvTradeMoney'");
    target.tvTradeMoney = finder.castView(view, R.id.tvTradeMoneyForTradeListItem, "field 'tvTradeMoney'");
    view = finder.findRequiredView(source, R.id.tvTradeTitleForTradeListItem, "field 'tvTradeTitle'");
    target.tvTradeTitle = finder.castView(view, R.id.tvTradeTitleForTradeListItem, "field 'tvTradeTitle'");
    view = finder.findRequiredView(source, R.id.tvTradeNumberNameForTradeListItem, "field 'tvTradeNumberName'");
    target.tvTradeNumberName = finder.castView(view, R.id.tvTradeNumberNameForTradeListItem, "field 'tvTradeNumberName'");
  }

  /**
   * Clears exactly the fields that bind assigns; a view added to bind needs its own null
   * assignment here.
   */
  @Override public void unbind(T target) {
    target.linearLayout = null;
    target.tvTradeNumber = null;
    target.tvTradeTime = null;
    target.tvTradeMoney = null;
    target.tvTradeTitle = null;
    target.tvTradeNumberName = null;
  }
}
