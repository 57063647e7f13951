/*
 * Connects StoresDetailActivity to its inflated layout. bind looks up each view by id in the given
 * source and stores it in the matching field. unbind nulls those same fields so the activity no
 * longer holds on to its views.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.autoscrollviewpager.AutoScrollViewPager;

public class StoresDetailActivity$$ViewBinder<T extends com.alneren.android.pynoo.controllers.workbench.stores.StoresDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup uses findRequiredView, which fails with the quoted field description when the
    // layout lacks that id. castView then casts the view to the field's declared type, while
    // mViewBlackTranslucent keeps the plain View.
    View view;
    view = finder.findRequiredView(source, R.id.gvTab, "field 'mGvTab'");
    target.mGvTab = finder.castView(view, R.id.gvTab, "field 'mGvTab'");
    view = finder.findRequiredView(source, R.id.blackTranslucent, "field 'mViewBlackTranslucent'");
    target.mViewBlackTranslucent = view;
    view = finder.findRequiredView(source, R.id.autoScrollViewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.autoScrollViewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.linearCart, "field 'linearCart'");
    target.linearCart = finder.castView(view, R.id.linearCart, "field 'linearCart'");
    view = finder.findRequiredView(source, R.id.linearContactCustomer, "field 'linearContactCustomer'");
    target.linearContactCustomer = finder.castView(view, R.id.linearContactCustomer, "field 'linearContactCustomer'");
    view = finder.findRequiredView(source, R.id.linearGoodsClassify, "field 'linearGoodsClassify'");
    target.linearGoodsClassify = finder.castView(view, R.id.linearGoodsClassify, "field 'linearGoodsClassify'");
    view = finder.findRequiredView(source, R.id.linearNavigationBottom, "field 'linearNavigationBottom'");
    target.linearNavigationBottom = finder.castView(view, R.id.linearNavigationBottom, "field 'linearNavigationBottom'");
    view = finder.findRequiredView(source, R.id.tvCartCount, "field 'tvCartCount'");
    target.tvCartCount = finder.castView(view, R.id.tvCartCount, "field 'tvCartCount'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the eight fields that bind sets. Any field added to bind needs a matching
    // line here, or the activity keeps a reference to that view after unbinding.
    target.mGvTab = null;
    target.mViewBlackTranslucent = null;
    target.mViewPager = null;
    target.linearCart = null;
    target.linearContactCustomer = null;
    target.linearGoodsClassify = null;
    target.linearNavigationBottom = null;
    target.tvCartCount = null;
  }
}
