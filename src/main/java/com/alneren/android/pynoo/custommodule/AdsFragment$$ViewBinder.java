/*
 * Fills the two views an AdsFragment uses. bind finds each view by id in the source, casts it to
 * its widget type and stores it in the fragment's field, failing with the field name if the view
 * is absent. unbind sets both fields back to null.
 */
package com.alneren.android.pynoo.custommodule;

import android.view.View;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.autoscrollviewpager.AutoScrollViewPager;
import com.viewpagerindicator.CirclePageIndicator;

public class AdsFragment$$ViewBinder<T extends com.alneren.android.pynoo.custommodule.AdsFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
        target.mIndicator = (CirclePageIndicator) finder.castView(view, R.id.indicator, "field 'mIndicator'");
        view = finder.findRequiredView(source, R.id.adViewPager, "field 'mAdViewPager'");
        target.mAdViewPager = (AutoScrollViewPager) finder.castView(view, R.id.adViewPager, "field 'mAdViewPager'");
    }

    /**
     * Clears both fields, so any later use of them in the fragment needs another bind first.
     */
    @Override public void unbind(T target) {
        target.mIndicator = null;
        target.mAdViewPager = null;
    }
}
