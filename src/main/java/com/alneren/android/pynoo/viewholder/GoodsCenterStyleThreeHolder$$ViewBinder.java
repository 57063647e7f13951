/*
 * Connects the holder's three image fields to the views found under the source by id, and clears
 * them again on unbind. bind must run before the holder touches its fields.
 */
package com.alneren.android.pynoo.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alneren.android.pynoo.R;

public class GoodsCenterStyleThreeHolder$$ViewBinder<T extends com.alneren.android.pynoo.viewholder.GoodsCenterStyleThreeHolder> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with a message naming the field when an id is absent from the
        // layout, so all three ids must exist in it.
        view = finder.findRequiredView(source, R.id.ivGoodsCenterStyleThreeRight, "field 'ivThree'");
        target.ivThree = finder.castView(view, R.id.ivGoodsCenterStyleThreeRight, "field 'ivThree'");
        view = finder.findRequiredView(source, R.id.ivGoodsCenterStyleThreeMiddle, "field 'ivTwo'");
        target.ivTwo = finder.castView(view, R.id.ivGoodsCenterStyleThreeMiddle, "field 'ivTwo'");
        view = finder.findRequiredView(source, R.id.ivGoodsCenterStyleThreeLeft, "field 'ivOne'");
        target.ivOne = finder.castView(view, R.id.ivGoodsCenterStyleThreeLeft, "field 'ivOne'");
    }

    @Override public void unbind(T target) {
        target.ivThree = null;
        target.ivTwo = null;
        target.ivOne = null;
    }
}
