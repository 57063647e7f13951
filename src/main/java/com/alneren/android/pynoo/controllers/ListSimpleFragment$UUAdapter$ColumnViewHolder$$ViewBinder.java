/*
 * Binds the image and title views of one ColumnViewHolder row. bind finds each id in the row's
 * source view and casts it into the holder's field, and unbind sets both fields back to null.
 */
package com.alneren.android.pynoo.controllers;

import android.view.View;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class ListSimpleFragment$UUAdapter$ColumnViewHolder$$ViewBinder<T extends ListSimpleFragment.UUAdapter.ColumnViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.tvTitle = null;
  }
}
