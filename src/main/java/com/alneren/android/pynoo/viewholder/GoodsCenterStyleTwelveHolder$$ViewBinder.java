/*
 * Connects the holder's four image fields to the views with ids imgOne through imgFour under the
 * source, and sets them back to null on unbind so the holder keeps no view references.
 */
package com.alneren.android.pynoo.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alneren.android.pynoo.R;

public class GoodsCenterStyleTwelveHolder$$ViewBinder<T extends GoodsCenterStyleTwelveHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with a message naming the field, so the layout must
    // hold all four.
    view = finder.findRequiredView(source, R.id.imgFour, "field 'ivFour'");
    target.ivFour = finder.castView(view, R.id.imgFour, "field 'ivFour'");
    view = finder.findRequiredView(source, R.id.imgThree, "field 'ivThree'");
    target.ivThree = finder.castView(view, R.id.imgThree, "field 'ivThree'");
    view = finder.findRequiredView(source, R.id.imgTwo, "field 'ivTwo'");
    target.ivTwo = finder.castView(view, R.id.imgTwo, "field 'ivTwo'");
    view = finder.findRequiredView(source, R.id.imgOne, "field 'ivOne'");
    target.ivOne = finder.castView(view, R.id.imgOne, "field 'ivOne'");
  }

  @Override public void unbind(T target) {
    target.ivFour = null;
    target.ivThree = null;
    target.ivTwo = null;
    target.ivOne = null;
  }
}
