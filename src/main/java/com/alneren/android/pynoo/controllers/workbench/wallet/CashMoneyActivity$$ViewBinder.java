/*
 * Fills and clears the view fields of the withdrawal screen for the ButterKnife binding library.
 * bind looks up four required views by resource id in the given source, casts each to its widget
 * type and stores it in the matching package-visible field of the target; unbind sets the same
 * four fields back to null.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

// Referenced classes of package com.alneren.android.pynoo.controllers.workbench.wallet:
//            CashMoneyActivity

public class CashMoneyActivity$$ViewBinder<T extends CashMoneyActivity> implements ButterKnife.ViewBinder<T> {


	/**
	 * Each lookup is required, so a layout without one of these ids fails here rather than leaving
	 * a field null; the quoted text names the field for that error.
	 */
	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.sprBankNameForCashMoney, "field 'spinnerAccountNumber'");
		target.spinnerAccountNumber = (Spinner) finder.castView(view, R.id.sprBankNameForCashMoney, "field 'spinnerAccountNumber'");
		view = (View) finder.findRequiredView(source, R.id.etMoneyForCashMoney, "field 'etMoney'");
		target.etMoney = (EditText) finder.castView(view, R.id.etMoneyForCashMoney, "field 'etMoney'");
		view = (View) finder.findRequiredView(source, R.id.tvNextForCashMoney, "field 'tvNext'");
		target.tvNext = (TextView) finder.castView(view, R.id.tvNextForCashMoney, "field 'tvNext'");
		view = (View) finder.findRequiredView(source, R.id.rlPromptForWorkBenchToolWalletWithdrawalVerifyPWD, "field 'relativeLayoutSuccess'");
		target.relativeLayoutSuccess = (RelativeLayout) finder.castView(view, R.id.rlPromptForWorkBenchToolWalletWithdrawalVerifyPWD, "field 'relativeLayoutSuccess'");
	}

	@Override
	public void unbind(T target) {
		target.spinnerAccountNumber = null;
		target.etMoney = null;
		target.tvNext = null;
		target.relativeLayoutSuccess = null;
	}
}
