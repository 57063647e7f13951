/*
 * Attaches the bank account screen's bank spinner, four text inputs and commit button to the
 * activity's fields, and detaches them again. bind finds each view by its layout id through the
 * Finder as a required view and casts it to the field's declared type; unbind nulls all six fields
 * in the same order.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class AddBankAccountActivity$$ViewBinder<T extends AddBankAccountActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The cast target here is a Spinner, so the layout view under this id must be one, or the
        // cast fails naming 'sprBankName'.
        target.sprBankName = finder.castView((View) finder.findRequiredView(source, R.id.sprBankNameForAddBank, "field 'sprBankName'"), R.id.sprBankNameForAddBank, "field 'sprBankName'");
        target.etBankOpen = finder.castView((View) finder.findRequiredView(source, R.id.etBankOpenForAddBank, "field 'etBankOpen'"), R.id.etBankOpenForAddBank, "field 'etBankOpen'");
        target.etBankNumber = finder.castView((View) finder.findRequiredView(source, R.id.etBankNumberForAddBank, "field 'etBankNumber'"), R.id.etBankNumberForAddBank, "field 'etBankNumber'");
        target.etOpenCity = finder.castView((View) finder.findRequiredView(source, R.id.etOpenCityForAddBank, "field 'etOpenCity'"), R.id.etOpenCityForAddBank, "field 'etOpenCity'");
        target.etUserName = finder.castView((View) finder.findRequiredView(source, R.id.etUserNameForAddBank, "field 'etUserName'"), R.id.etUserNameForAddBank, "field 'etUserName'");
        target.tvCommit = finder.castView((View) finder.findRequiredView(source, R.id.tvCommitForAddBank, "field 'tvCommit'"), R.id.tvCommitForAddBank, "field 'tvCommit'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the activity's references to the views; any use of them after
        // unbind meets null.
        target.sprBankName = null;
        target.etBankOpen = null;
        target.etBankNumber = null;
        target.etOpenCity = null;
        target.etUserName = null;
        target.tvCommit = null;
    }
}
