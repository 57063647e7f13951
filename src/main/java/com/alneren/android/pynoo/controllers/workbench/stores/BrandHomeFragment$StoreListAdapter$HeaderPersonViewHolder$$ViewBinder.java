/*
 * Attaches the five views of the store list's header row to its view holder by looking each id up
 * in the inflated row view, and clears them all again on unbind.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class BrandHomeFragment$StoreListAdapter$HeaderPersonViewHolder$$ViewBinder<T extends BrandHomeFragment.StoreListAdapter.HeaderPersonViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs from the holder constructor through ButterKnife.bind(this, itemView), so source is the
   * row view. Every lookup is required and fails with the quoted field name if the row layout
   * lacks that id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mImgBrand = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ivImgBrandExplain, "field 'mImgBrand'"), R.id.ivImgBrandExplain, "field 'mImgBrand'");
    target.mImgBg = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ivBgStoreInfo, "field 'mImgBg'"), R.id.ivBgStoreInfo, "field 'mImgBg'");
    target.mTvBrandName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvNameBrandExplain, "field 'mTvBrandName'"), R.id.tvNameBrandExplain, "field 'mTvBrandName'");
    target.linearBrandIntroduce = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.linearBrandIntroduce, "field 'linearBrandIntroduce'"), R.id.linearBrandIntroduce, "field 'linearBrandIntroduce'");
    target.llTempStoreInfo = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.llTempStoreInfo, "field 'llTempStoreInfo'"), R.id.llTempStoreInfo, "field 'llTempStoreInfo'");
  }

  /**
   * Clearing the fields drops the holder's references to the row's child views, so they must not
   * be used until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mImgBrand = null;
    target.mImgBg = null;
    target.mTvBrandName = null;
    target.linearBrandIntroduce = null;
    target.llTempStoreInfo = null;
  }
}
