/*
 * Positive-button handler of the fee notice shown by PoundageCallback. When the user chooses to
 * continue, it opens a titleless password dialog for the current amount, whose
 * PoundagePasswordListener reaches the same PoundageCallback back through this object to submit
 * the withdrawal.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

// Referenced classes of package com.alneren.android.pynoo.controllers.workbench.wallet:
//            PoundageCallback, CashMoneyActivity, PoundagePasswordListener

class PasswordDialogOpener implements DialogInterface.OnClickListener {

    final PoundageCallback poundageCallback;

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        CashMoneyActivity activity = poundageCallback.activity;
        String money = activity.etMoney.getText().toString();
        Dialog inputPassDialog = new CashInputPassDialog(activity.mContext, money, new PoundagePasswordListener(this));

        inputPassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inputPassDialog.show();
    }

    PasswordDialogOpener(PoundageCallback poundageCallback) {
        this.poundageCallback = poundageCallback;
    }
}
