/*
 * Password-dialog listener used after the user accepts the fee notice: it reaches the
 * PoundageCallback through the PasswordDialogOpener and calls submitWithdrawal with its account
 * type, the current amount text and the entered password, passing the dialog so success can close
 * it.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Dialog;

// Referenced classes of package com.alneren.android.pynoo.controllers.workbench.wallet:
//            PoundageCallback, CashMoneyActivity, PasswordDialogOpener

class PoundagePasswordListener implements CashInputPassDialog.LeaveMyDialogListener {

    final PasswordDialogOpener passwordDialogOpener;

    @Override
    public void callback(Dialog dialog, String s) {
        PoundageCallback poundageCallback = passwordDialogOpener.poundageCallback;
        CashMoneyActivity cashMoneyActivity = poundageCallback.activity;
        String s1 = cashMoneyActivity.etMoney.getText().toString();
        cashMoneyActivity.submitWithdrawal(dialog, poundageCallback.accountType, s1, s);
    }

    PoundagePasswordListener(PasswordDialogOpener passworddialogopener) {
        passwordDialogOpener = passworddialogopener;
    }
}
