/*
 * Binds the nine view fields of a goods-list row holder to the views in its item layout, and
 * clears them again. bind looks up each view by its resource id through the Finder and casts it to
 * the type of the field it fills. ivMore and lyMore are plain View fields, so they are assigned
 * without a cast. unbind nulls the same nine fields, so bind has to run first and the holder must
 * not use its views after unbind.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.view.View;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class StoreSearchActivity$GoodsListAdapter$PersonViewHolder$$ViewBinder<T extends StoreSearchActivity.GoodsListAdapter.PersonViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, and the quoted field name
    // tells which holder field was missing.
    view = finder.findRequiredView(source, R.id.ivStoreGoodsListItem, "field 'ivPic'");
    target.ivPic = finder.castView(view, R.id.ivStoreGoodsListItem, "field 'ivPic'");
    view = finder.findRequiredView(source, R.id.tvTitleStoreGoodsListItem, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitleStoreGoodsListItem, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvPriceStoreGoodsListItem, "field 'tvPrice'");
    target.tvPrice = finder.castView(view, R.id.tvPriceStoreGoodsListItem, "field 'tvPrice'");
    view = finder.findRequiredView(source, R.id.btnAddCartStoreGoodsListItem, "field 'btnAddCart'");
    target.btnAddCart = finder.castView(view, R.id.btnAddCartStoreGoodsListItem, "field 'btnAddCart'");
    view = finder.findRequiredView(source, R.id.btnShareStoreGoodsListItem, "field 'btnShare'");
    target.btnShare = finder.castView(view, R.id.btnShareStoreGoodsListItem, "field 'btnShare'");
    view = finder.findRequiredView(source, R.id.tvSharePriceStoreGoodsItem, "field 'tvSharePrice'");
    target.tvSharePrice = finder.castView(view, R.id.tvSharePriceStoreGoodsItem, "field 'tvSharePrice'");
    view = finder.findRequiredView(source, R.id.tvRetailPriceStoreGoodsListItem, "field 'tvRetailPrice'");
    target.tvRetailPrice = finder.castView(view, R.id.tvRetailPriceStoreGoodsListItem, "field 'tvRetailPrice'");
    view = finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
    // No castView is needed because the field's type is View, which every found view already is.
    target.ivMore = view;
    view = finder.findRequiredView(source, R.id.lyMore, "field 'lyMore'");
    target.lyMore = view;
  }

  /**
   * Drops each view reference, so the holder no longer keeps the row's views reachable.
   */
  @Override public void unbind(T target) {
    target.ivPic = null;
    target.tvTitle = null;
    target.tvPrice = null;
    target.btnAddCart = null;
    target.btnShare = null;
    target.tvSharePrice = null;
    target.tvRetailPrice = null;
    target.ivMore = null;
    target.lyMore = null;
  }
}
