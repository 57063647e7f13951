/*
 * Wires the image, title and price views of one grid cell in the fragment's adapter.
 * GoodsViewHolder's constructor calls ButterKnife.bind on the inflated item layout, which runs
 * bind so that onBindItemViewHolder can write into the three fields. unbind clears them.
 */
package com.alneren.android.pynoo.controllers.workbench.shopManager;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alneren.android.pynoo.R;

public class GoodsListStyleFragment$UUAdapter$GoodsViewHolder$$ViewBinder<T extends com.alneren.android.pynoo.controllers.workbench.shopManager.GoodsListStyleFragment.UUAdapter.GoodsViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Both item layouts, single and second, must define ivImg, tvTitle and tvPrice, because
        // each lookup is required.
        target.ivImg = (SimpleDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.ivImg, "field 'ivImg'"), R.id.ivImg, "field 'ivImg'");
        target.tvTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'"), R.id.tvTitle, "field 'tvTitle'");
        target.tvPrice = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvPrice, "field 'tvPrice'"), R.id.tvPrice, "field 'tvPrice'");
    }

    @Override
    public void unbind(T target) {
        target.ivImg = null;
        target.tvTitle = null;
        target.tvPrice = null;
    }
}
