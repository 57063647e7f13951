/*
 * Fills the image and title fields of one list row's ColumnViewHolder from its inflated item view,
 * and nulls them again in unbind. ColumnViewHolder's constructor calls ButterKnife.bind(this,
 * view), so this runs once for each holder the adapter creates.
 */
package com.alneren.android.pynoo.controllers;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alneren.android.pynoo.R;

public class ListSimpleActivity$CartsAdapter$ColumnViewHolder$$ViewBinder<T extends com.alneren.android.pynoo.controllers.ListSimpleActivity.CartsAdapter.ColumnViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Both ids must exist in the row layout, or binding fails for that holder.
        view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
        target.imageView = (SimpleDraweeView) finder.castView(view, R.id.imageView, "field 'imageView'");
        view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
        target.tvTitle = (TextView) finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    }

    @Override public void unbind(T target) {
        target.imageView = null;
        target.tvTitle = null;
    }
}
