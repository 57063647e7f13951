/*
 * Looks up each view the product detail screen uses, by resource id inside the given source, and
 * stores it in the matching field of the target activity; unbind later sets those same fields back
 * to null. bind has to run after the activity's layout is in place. Every lookup is required, so a
 * missing id stops binding with an error that quotes the field text given here.
 */
package com.alneren.android.pynoo.controllers.sourcecenter;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.autoscrollviewpager.AutoScrollViewPager;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * The bound on T lets this binder fill the package-visible fields of SourceProductDetailActivity
 * or of any subclass of it.
 */
public class SourceProductDetailActivity$$ViewBinder<T extends SourceProductDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One View local is reused for every lookup, and each result is handed to castView so it fits
    // the field's declared type.
    View view;
    view = finder.findRequiredView(source, R.id.adViewPager, "field 'mViewpager'");
    target.mViewpager = finder.castView(view, R.id.adViewPager, "field 'mViewpager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.tvNameForHotDetail, "field 'tvProductName'");
    target.tvProductName = finder.castView(view, R.id.tvNameForHotDetail, "field 'tvProductName'");
    view = finder.findRequiredView(source, R.id.tvCollection, "field 'tvCollection'");
    target.tvCollection = finder.castView(view, R.id.tvCollection, "field 'tvCollection'");
    view = finder.findRequiredView(source, R.id.tvPriceDaiFa, "field 'tvPriceDaiFa'");
    target.tvPriceDaiFa = finder.castView(view, R.id.tvPriceDaiFa, "field 'tvPriceDaiFa'");
    view = finder.findRequiredView(source, R.id.tvIsCollection, "field 'tvIsCollection'");
    target.tvIsCollection = finder.castView(view, R.id.tvIsCollection, "field 'tvIsCollection'");
    view = finder.findRequiredView(source, R.id.webViewForGoodsInfo, "field 'webView'");
    target.webView = finder.castView(view, R.id.webViewForGoodsInfo, "field 'webView'");
    view = finder.findRequiredView(source, R.id.tvGoodsSalesForHotDetail, "field 'tvGoodsSales'");
    target.tvGoodsSales = finder.castView(view, R.id.tvGoodsSalesForHotDetail, "field 'tvGoodsSales'");
    view = finder.findRequiredView(source, R.id.btnAddCart, "field 'tvAddCart'");
    target.tvAddCart = finder.castView(view, R.id.btnAddCart, "field 'tvAddCart'");
    view = finder.findRequiredView(source, R.id.linearLayoutCart, "field 'linearCart'");
    target.linearCart = finder.castView(view, R.id.linearLayoutCart, "field 'linearCart'");
    // This field, mLyStore and lyPriceNoSale are declared as plain View in the activity, so the
    // found view is assigned directly without castView.
    view = finder.findRequiredView(source, R.id.productViewForProductDetail1, "field 'view'");
    target.view = view;
    view = finder.findRequiredView(source, R.id.lyPrice, "field 'lyPrice'");
    target.lyPrice = finder.castView(view, R.id.lyPrice, "field 'lyPrice'");
    view = finder.findRequiredView(source, R.id.btnBuy, "field 'tvBuy'");
    target.tvBuy = finder.castView(view, R.id.btnBuy, "field 'tvBuy'");
    view = finder.findRequiredView(source, R.id.ivCart, "field 'ivCart'");
    target.ivCart = finder.castView(view, R.id.ivCart, "field 'ivCart'");
    view = finder.findRequiredView(source, R.id.ivStoreProductDetail, "field 'ivStoreLogo'");
    target.ivStoreLogo = finder.castView(view, R.id.ivStoreProductDetail, "field 'ivStoreLogo'");
    view = finder.findRequiredView(source, R.id.tvStoreNameProductDetail, "field 'mTvStoreName'");
    target.mTvStoreName = finder.castView(view, R.id.tvStoreNameProductDetail, "field 'mTvStoreName'");
    view = finder.findRequiredView(source, R.id.tvPriceMkt, "field 'tvPriceMkt'");
    target.tvPriceMkt = finder.castView(view, R.id.tvPriceMkt, "field 'tvPriceMkt'");
    view = finder.findRequiredView(source, R.id.lyStore, "field 'mLyStore'");
    target.mLyStore = view;
    view = finder.findRequiredView(source, R.id.lyPriceNoSale, "field 'lyPriceNoSale'");
    target.lyPriceNoSale = view;
  }

  /**
   * Clears all nineteen fields that bind filled, so the activity no longer holds the views. Fields
   * that the activity re-pointed at other views at run time are cleared in the same way.
   */
  @Override
  public void unbind(T target) {
    target.mViewpager = null;
    target.mIndicator = null;
    target.tvProductName = null;
    target.tvCollection = null;
    target.tvPriceDaiFa = null;
    target.tvIsCollection = null;
    target.webView = null;
    target.tvGoodsSales = null;
    target.tvAddCart = null;
    target.linearCart = null;
    target.view = null;
    target.lyPrice = null;
    target.tvBuy = null;
    target.ivCart = null;
    target.ivStoreLogo = null;
    target.mTvStoreName = null;
    target.tvPriceMkt = null;
    target.mLyStore = null;
    target.lyPriceNoSale = null;
  }
}
