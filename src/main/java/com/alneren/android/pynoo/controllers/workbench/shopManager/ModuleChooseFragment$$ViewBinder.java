/*
 * Copies five views from a layout source into a ModuleChooseFragment's fields, and unbind sets
 * each field back to null so the fragment stops holding its views.
 */
package com.alneren.android.pynoo.controllers.workbench.shopManager;

import android.view.View;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class ModuleChooseFragment$$ViewBinder<T extends ModuleChooseFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent from the source, so
    // every one of these five views must exist in the layout.
    view = finder.findRequiredView(source, R.id.lyGoods, "field 'lyGoods'");
    target.lyGoods = view;
    view = finder.findRequiredView(source, R.id.ivBig, "field 'ivBig'");
    target.ivBig = view;
    view = finder.findRequiredView(source, R.id.ivSecond, "field 'ivSecond'");
    target.ivSecond = view;
    view = finder.findRequiredView(source, R.id.lyAdv, "field 'lyAdv'");
    target.lyAdv = view;
    view = finder.findRequiredView(source, R.id.lyEvent, "field 'lyEvent'");
    target.lyEvent = view;
  }

  @Override public void unbind(T target) {
    target.lyGoods = null;
    target.ivBig = null;
    target.ivSecond = null;
    target.lyAdv = null;
    target.lyEvent = null;
  }
}
