/*
 * Lets the user set a new withdrawal password after a verification step. A verification code comes
 * in through the launch extras, and the user types the password twice. A submit tap validates the
 * pair and sends the code with the password to the member API. On success it opens a confirmation
 * screen; on failure it sets result code 1 and shows the server's message in a dialog.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONObject;

public class SetPassForCashActivity extends YCBaseFragmentActivity {

    private EditText pwdEditText;

    private TextView confirmPwdView;

    /**
     * Defaults to empty, so the request still gets a non-null string when the launch extras carry
     * no verify_code.
     */
    private String verifyCode = "";

    /**
     * Held so the anonymous callbacks can check whether this screen is finishing before they
     * dismiss the progress dialog.
     */
    private Activity activity = this;

    @Override
    protected void bindParam(Bundle extras) {
        if (extras == null) return;
        // Only replaced when the key is present; a missing key keeps the empty default.
        if (extras.containsKey("verify_code")) this.verifyCode = extras.getString("verify_code");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass_for_cash);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_set_pass_for_cash);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        pwdEditText = (EditText) this.findViewById(R.id.etPWDOneForWorkBenchToolWalletWithdrawalPWDForgetSet);
        confirmPwdView = (TextView) this.findViewById(R.id.etPWDTwoForWorkBenchToolWalletWithdrawalPWDForgetSet);
        TextView submitView = (TextView) this.findViewById(R.id.tvCommitForWorkBenchToolWalletWithdrawalForgetSet);
        submitView.setOnClickListener(submitListener);
    }

    /**
     * 提交修改
     */
    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SystemUtil.hideKeyboard(mContext);
            // Checks run in a fixed order: either field blank leads to the toast in the else
            // branch, then a mismatch, then length. So "12" and "13" report a mismatch rather than
            // a short password, and "  abc123 " trims to six characters and passes.
            if (!pwdEditText.getText().toString().trim().equals("") && !confirmPwdView.getText().toString().trim().equals("")) {
                if (!pwdEditText.getText().toString().trim().equals(confirmPwdView.getText().toString().trim())) {
                    SystemUtil.showToast(mContext, getString(R.string.hint_input_again));
                } else if (pwdEditText.getText().toString().trim().length() < 6) {
                    SystemUtil.showToast(mContext, getString(R.string.toast_input_pass_length_min_six));
                } else {
                    final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
                    // The confirm text is sent, and at this point it equals the trimmed first
                    // entry.
                    APIMemberRequest.resetAdvancePwd(mContext, verifyCode, confirmPwdView.getText().toString().trim(), new ICHttpManager.HttpServiceRequestCallBack() {
                        @Override
                        public void onSuccess(Object obj, Object data) {
                            // The dialog is dismissed only if it is still showing and the activity
                            // is not finishing, so a late response does not touch a window that is
                            // being torn down.
                            if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                            Intent intent = new Intent(mContext, ModifySuccessActivity.class);
                            // Request code 1028 identifies the success screen's result when it
                            // returns here.
                            startActivityForResult(intent, 1028);
                        }

                        @Override
                        public void onFailure(Object data, Object object) {
                            // Result code 1 is recorded before the error dialog, so whoever
                            // started this screen sees it once this screen closes.
                            setResult(1);
                            if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                                progressDialog.dismiss();
                            }
                            String message = null;
                            if (object != null) {
                                // With no response object, message stays null and the dialog is
                                // shown with only its title.
                                message = ((JSONObject) object).optString("message");
                            }
                            SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);

                        }
                    });
                }
            } else {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_password));
            }
        }
    };
}
