/*
 * Fills a goods row holder's nine view fields by id from the inflated row, and clears all of them
 * in unbind. PersonViewHolder's constructor calls ButterKnife.bind, so each row runs through bind
 * once, when it is created. The quoted strings name the target field and appear only in the
 * failure raised when a view is missing or has the wrong type.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class StoreGoodsListFragment$GoodsListAdapter$PersonViewHolder$$ViewBinder<T extends com.alneren.android.pynoo.controllers.workbench.stores.StoreGoodsListFragment.GoodsListAdapter.PersonViewHolder> implements
        ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ivMore, "field 'ivMore'");
        // ivMore and lyMore are declared as plain View, so they are assigned directly without
        // castView.
        target.ivMore = view;
        view = finder.findRequiredView(source, R.id.lyMore, "field 'lyMore'");
        target.lyMore = view;
        // Here the field name differs from the id (ivPic for ivStoreGoodsListItem), and any error
        // message uses the field name.
        view = finder.findRequiredView(source, R.id.ivStoreGoodsListItem, "field 'ivPic'");
        target.ivPic = finder.castView(view, R.id.ivStoreGoodsListItem,
                "field 'ivPic'");
        view = finder.findRequiredView(source, R.id.tvTitleStoreGoodsListItem, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tvTitleStoreGoodsListItem,
                "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.tvPriceStoreGoodsListItem, "field 'tvPrice'");
        target.tvPrice = finder.castView(view, R.id.tvPriceStoreGoodsListItem,
                "field 'tvPrice'");
        view = finder.findRequiredView(source, R.id.btnAddCartStoreGoodsListItem, "field 'btnAddCart'");
        // castView checks that the found view fits the declared field type, TextView here, even
        // though the id names a button, and fails with the quoted description if it does not.
        target.btnAddCart = finder.castView(view, R.id.btnAddCartStoreGoodsListItem,
                "field 'btnAddCart'");
        view = finder.findRequiredView(source, R.id.btnShareStoreGoodsListItem, "field 'btnShare'");
        target.btnShare = finder.castView(view, R.id.btnShareStoreGoodsListItem,
                "field 'btnShare'");
        view = finder.findRequiredView(source, R.id.tvSharePriceStoreGoodsItem, "field 'tvSharePrice'");
        target.tvSharePrice = finder.castView(view, R.id.tvSharePriceStoreGoodsItem,
                "field 'tvSharePrice'");
        view = finder.findRequiredView(source, R.id.tvRetailPriceStoreGoodsListItem, "field 'tvSRetailPrice'");
        target.tvSRetailPrice = finder.castView(view, R.id.tvRetailPriceStoreGoodsListItem,
                "field 'tvSRetailPrice'");
    }

    @Override
    public void unbind(T target) {
        // unbind must clear the same fields that bind sets, so a field added to the holder needs a
        // line in both methods.
        target.ivMore = null;
        target.lyMore = null;
        target.ivPic = null;
        target.tvTitle = null;
        target.tvPrice = null;
        target.btnAddCart = null;
        target.btnShare = null;
        target.tvSharePrice = null;
        target.tvSRetailPrice = null;
    }
}
