/*
 * Fills the view fields of one goods-list row holder from its item view, and clears them again.
 * bind finds nine required views by id in source. It casts seven of them to their declared widget
 * types and stores ivMore and lyMore as plain View. unbind nulls every one of those fields. Each
 * lookup passes a text that names the target field, so a missing view is reported against that
 * field.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class GoodsListActivity$GoodsListAdapter$PersonViewHolder$$ViewBinder<T extends GoodsListActivity.GoodsListAdapter.PersonViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
    view = finder.findRequiredView(source, R.id.tvRetailPriceStoreGoodsListItem, "field 'tvSRetailPrice'");
    target.tvSRetailPrice = finder.castView(view, R.id.tvRetailPriceStoreGoodsListItem, "field 'tvSRetailPrice'");
    // ivMore and lyMore are declared as View in the holder, so the found view is stored without a
    // cast.
    view = finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
    target.ivMore = view;
    view = finder.findRequiredView(source, R.id.lyMore, "field 'lyMore'");
    target.lyMore = view;
  }

  /**
   * Clears the same nine fields bind set, so the holder no longer refers to the row's views.
   */
  @Override public void unbind(T target) {
    target.ivPic = null;
    target.tvTitle = null;
    target.tvPrice = null;
    target.btnAddCart = null;
    target.btnShare = null;
    target.tvSharePrice = null;
    target.tvSRetailPrice = null;
    target.ivMore = null;
    target.lyMore = null;
  }
}
