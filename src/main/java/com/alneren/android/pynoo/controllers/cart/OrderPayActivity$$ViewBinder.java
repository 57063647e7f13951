/*
 * Copies views from the activity's layout into its two bound fields. bind looks each one up by id
 * through the ButterKnife finder as a required view and casts the text one to TextView. unbind
 * sets both fields back to null.
 */
package com.alneren.android.pynoo.controllers.cart;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class OrderPayActivity$$ViewBinder<T extends com.alneren.android.pynoo.controllers.cart.OrderPayActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.llDiscount, "field 'llDiscount'");
        target.llDiscount = view;
        view = finder.findRequiredView(source, R.id.tvHasDiscount, "field 'tvHasDiscount'");
        target.tvHasDiscount = (TextView) finder.castView(view, R.id.tvHasDiscount, "field 'tvHasDiscount'");
    }

    @Override public void unbind(T target) {
        target.llDiscount = null;
        target.tvHasDiscount = null;
    }
}
