/*
 * Fills the seven view fields of BindBankCardAccountActivity. bind looks up each id in the source
 * with findRequiredView, casts the view to the field's type and assigns it; unbind sets all seven
 * fields back to null. BindBankCardAccountActivity calls ButterKnife.bind in onCreate, before
 * setListeners and bindData read these fields.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.view.View;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class BindBankCardAccountActivity$$ViewBinder<T extends com.alneren.android.pynoo.controllers.workbench.wallet.BindBankCardAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivBankPicForBindBankCart, "field 'ivBankPic'");
    target.ivBankPic = finder.castView(view, R.id.ivBankPicForBindBankCart, "field 'ivBankPic'");
    view = finder.findRequiredView(source, R.id.tvBankNameForBindBankCart, "field 'tvBankName'");
    target.tvBankName = finder.castView(view, R.id.tvBankNameForBindBankCart, "field 'tvBankName'");
    view = finder.findRequiredView(source, R.id.etBankNumberForBindBankCart, "field 'etBankNumber'");
    target.etBankNumber = finder.castView(view, R.id.etBankNumberForBindBankCart, "field 'etBankNumber'");
    view = finder.findRequiredView(source, R.id.etRealNameForBindBankCart, "field 'etRealName'");
    target.etRealName = finder.castView(view, R.id.etRealNameForBindBankCart, "field 'etRealName'");
    view = finder.findRequiredView(source, R.id.etOpenCityForBindBankCart, "field 'etOpenCity'");
    target.etOpenCity = finder.castView(view, R.id.etOpenCityForBindBankCart, "field 'etOpenCity'");
    view = finder.findRequiredView(source, R.id.etOpenBankForBindBankCart, "field 'etOpenBank'");
    target.etOpenBank = finder.castView(view, R.id.etOpenBankForBindBankCart, "field 'etOpenBank'");
    view = finder.findRequiredView(source, R.id.tvCommitForBindBankCart, "field 'tvCommit'");
    target.tvCommit = finder.castView(view, R.id.tvCommitForBindBankCart, "field 'tvCommit'");
  }

  @Override
  public void unbind(T target) {
    target.ivBankPic = null;
    target.tvBankName = null;
    target.etBankNumber = null;
    target.etRealName = null;
    target.etOpenCity = null;
    target.etOpenBank = null;
    target.tvCommit = null;
  }
}
