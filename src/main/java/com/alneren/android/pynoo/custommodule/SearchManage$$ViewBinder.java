/*
 * Fills the search text field and the clear button of a SearchManage from the source view, by id.
 * The clear button is stored as a plain View without a cast. unbind sets both fields back to null.
 */
package com.alneren.android.pynoo.custommodule;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class SearchManage$$ViewBinder<T extends com.alneren.android.pynoo.custommodule.SearchManage> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.edtSearch, "field 'mEdtSearch'");
        target.mEdtSearch = (EditText) finder.castView(view, R.id.edtSearch, "field 'mEdtSearch'");
        view = finder.findRequiredView(source, R.id.ivClearSearchKey, "field 'mBtnClear'");
        target.mBtnClear = view;
    }

    @Override public void unbind(T target) {
        target.mEdtSearch = null;
        target.mBtnClear = null;
    }
}
