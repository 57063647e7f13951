/*
 * Attaches the Alipay account screen's two input fields and commit button to the activity's
 * fields, and detaches them again. bind finds each view by its layout id through the Finder as a
 * required view and casts it to the field's type; unbind sets each field back to null.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class AddAlipayAccountActivity$$ViewBinder<T extends AddAlipayAccountActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The description string names the target field, so a failed lookup or cast reports which
        // field it was.
        target.etAlipayAccount = finder.castView((View) finder.findRequiredView(source, R.id.etAlipayAccountForAddAlipayAccount, "field 'etAlipayAccount'"), R.id.etAlipayAccountForAddAlipayAccount, "field 'etAlipayAccount'");
        target.etRealName = finder.castView((View) finder.findRequiredView(source, R.id.etRealNameForAddAlipayAccount, "field 'etRealName'"), R.id.etRealNameForAddAlipayAccount, "field 'etRealName'");
        target.tvCommit = finder.castView((View) finder.findRequiredView(source, R.id.tvCommitForAddAlipayAccount, "field 'tvCommit'"), R.id.tvCommitForAddAlipayAccount, "field 'tvCommit'");
    }

    @Override
    public void unbind(T target) {
        target.etAlipayAccount = null;
        target.etRealName = null;
        target.tvCommit = null;
    }
}
