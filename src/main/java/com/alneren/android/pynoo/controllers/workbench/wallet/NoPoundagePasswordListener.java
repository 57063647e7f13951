/*
 * Password-dialog listener used when the fee check reports no fee: it passes the entered password,
 * the current amount text and the account type captured by the PoundageCallback to
 * submitWithdrawal, together with the password dialog so success can close it.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Dialog;

// Referenced classes of package com.alneren.android.pynoo.controllers.workbench.wallet:
//            PoundageCallback, CashMoneyActivity

class NoPoundagePasswordListener implements CashInputPassDialog.LeaveMyDialogListener {

    final PoundageCallback poundageCallback;

    @Override
    public void callback(Dialog dialog, String s) {
        CashMoneyActivity cashMoneyActivity = this.poundageCallback.activity;
        String accountType = poundageCallback.accountType;
        String s1 = cashMoneyActivity.etMoney.getText().toString();
        cashMoneyActivity.submitWithdrawal(dialog,accountType, s1, s);
    }

    NoPoundagePasswordListener(PoundageCallback poundageCallback) {
        this.poundageCallback = poundageCallback;
    }
}
