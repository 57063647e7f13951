/*
 * Fills SearchActivity's toolbar and search-view fields from R.id.tool_bar and R.id.lySearchView,
 * and sets both back to null in unbind.
 */
package com.alneren.android.pynoo.controllers.sourcecenter;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
    public SearchActivity$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails when the id is missing and names the field in its message;
        // castView then types the found view as a Toolbar.
        View view = (View)finder.findRequiredView(source, R.id.tool_bar, "field \'mToolbar\'");
        target.mToolbar = (Toolbar)finder.castView(view, R.id.tool_bar, "field \'mToolbar\'");
        target.mSearchView = (View)finder.findRequiredView(source, R.id.lySearchView, "field \'mSearchView\'");
    }

    @Override
    public void unbind(T target) {
        target.mToolbar = null;
        target.mSearchView = null;
    }
}
