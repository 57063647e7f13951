/*
 * Handles the server's fee check for a withdrawal and decides how the user reaches the password
 * step. It keeps the screen, the progress dialog to dismiss and the account type chosen when the
 * check was sent; the listeners it creates read these back to call submitWithdrawal. A positive
 * fee first shows a notice with the server's message, and continuing opens the password dialog; a
 * zero or negative fee opens it at once.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Dialog;
import android.view.Window;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONObject;

// Referenced classes of package com.alneren.android.pynoo.controllers.workbench.wallet:
//            CashMoneyActivity, CashInputPassDialog, PasswordDialogOpener, NoPoundagePasswordListener

class PoundageCallback implements ICHttpManager.HttpServiceRequestCallBack {

    final CashMoneyActivity activity;
    final MaterialDialog dialog;

    /**
     * Captured at check time, so the withdrawal uses the type the fee was computed for even if the
     * spinner changes afterwards.
     */
    final String accountType;

    @Override
    public void onSuccess(Object responseInfo, Object obj) {
        if (dialog != null && !activity.activity.isFinishing()) {
            dialog.dismiss();
        }
        JSONObject root = (JSONObject) obj;
        if (root == null) {
            return;
        }
        Float poundage = Float.parseFloat(root.optString("poundage"));
        String poundage_msg = root.optString("poundage_msg");
        // With "poundage" of "2.00" the notice appears; with "0" the password dialog opens
        // directly. Cancel on the notice only closes it.
        if (poundage > 0F) {
            new AlertDialogWrapper.Builder(activity.mContext)
                    .setTitle(activity.getString(R.string.text_cash_notice))
                    .setMessage(poundage_msg)
                    .setPositiveButton(activity.getString(R.string.text_go_on_cash), new PasswordDialogOpener(this))
                    .setNegativeButton(activity.getString(R.string.text_cancel), null)
                    .show();
        } else {
            Dialog cashInputPassDialog = new CashInputPassDialog(activity.mContext, activity.etMoney.getText().toString(), new NoPoundagePasswordListener(this));
            cashInputPassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cashInputPassDialog.show();
        }
    }

    @Override
    public void onFailure(Object object, Object obj) {
        if (dialog != null && !activity.activity.isFinishing()) {
            dialog.dismiss();
        }
        String errorMessage = null;
        if (obj != null) {
            JSONObject dataObj = (JSONObject) obj;
            errorMessage = dataObj.optString("message");
        }
        SystemUtil.showMtrlDialog(activity.mContext, activity.getString(R.string.error_get_message_failed), errorMessage);
    }

    PoundageCallback(CashMoneyActivity activity, MaterialDialog dialog, String s) {
        this.activity = activity;
        this.dialog = dialog;
        this.accountType = s;
    }
}
