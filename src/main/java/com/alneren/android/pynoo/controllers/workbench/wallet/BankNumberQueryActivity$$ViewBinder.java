/*
 * Fills the two view fields of BankNumberQueryActivity. bind looks up each view by id in the
 * source, casts it and stores it in the matching field, and unbind clears both fields.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.view.View;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class BankNumberQueryActivity$$ViewBinder<T extends com.alneren.android.pynoo.controllers.workbench.wallet.BankNumberQueryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etBankNumberForBankNumberQuery, "field 'etBankNumber'");
    target.etBankNumber = finder.castView(view, R.id.etBankNumberForBankNumberQuery, "field 'etBankNumber'");
    view = finder.findRequiredView(source, R.id.tvCommitForBankNumberQuery, "field 'tvCommit'");
    target.tvCommit = finder.castView(view, R.id.tvCommitForBankNumberQuery, "field 'tvCommit'");
  }

  @Override
  public void unbind(T target) {
    target.etBankNumber = null;
    target.tvCommit = null;
  }
}
