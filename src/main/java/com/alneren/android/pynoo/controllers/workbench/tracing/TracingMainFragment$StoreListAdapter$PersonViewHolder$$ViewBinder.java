/*
 * Fills the four TextView fields of a tracing list row: bind finds tv_title, tv_time, tv_copy and
 * tv_settings in the row view, casts each to TextView and assigns it to tvTitle, tv_time, tv_copy
 * and tv_settings, and unbind clears all four. A missing id or a view that is not a TextView
 * throws at bind time, with the quoted field name in the message.
 */
package com.alneren.android.pynoo.controllers.workbench.tracing;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class TracingMainFragment$StoreListAdapter$PersonViewHolder$$ViewBinder<T extends TracingMainFragment.StoreListAdapter.PersonViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = (View) finder.findRequiredView(source, R.id.tv_time, "field 'tv_time'");
        target.tv_time = (TextView) finder.castView(view, R.id.tv_time, "field 'tv_time'");
        view = (View) finder.findRequiredView(source, R.id.tv_copy, "field 'tv_copy'");
        target.tv_copy = (TextView) finder.castView(view, R.id.tv_copy, "field 'tv_copy'");
        view = (View) finder.findRequiredView(source, R.id.tv_settings, "field 'tv_settings'");
        target.tv_settings = (TextView) finder.castView(view, R.id.tv_settings, "field 'tv_settings'");
    }

    @Override
    public void unbind(T target) {
        target.tvTitle = null;
        target.tv_time = null;
        target.tv_copy = null;
        target.tv_settings = null;
    }
}
