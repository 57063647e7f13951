/*
 * Collects a verification code and a new withdrawal password typed twice, checks the two password
 * fields locally, and then sends the code and password to the server through
 * APIMemberRequest.doEditAdvancePwd_V2. onCreate inflates the layout and calls bindViews, which
 * attaches the clear buttons and the commit button to listeners held in fields. Those listeners
 * read the EditText fields that bindViews fills, so bindViews must run before any click is
 * handled. On success the screen opens ModifySuccessActivity and closes; on failure it stays open
 * and shows the server's message in a dialog.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ModifyWithdrawPasswordActivity extends YCBaseFragmentActivity {
    private EditText codeEdit;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;

    /**
     * Set once to this instance and not reassigned in this class, so the non-null checks on it in
     * the callbacks below always pass.
     */
    private Activity hostActivity = ModifyWithdrawPasswordActivity.this;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child activity returning RESULT_CANCELED closes this screen too, and any other code
        // leaves it open.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_withdraw_password);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_modify_withdraw_password));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bindViews();
    }

    /**
     * Must run after setContentView in onCreate, because findViewById only finds these ids in the
     * inflated layout. Only the three EditText views are kept in fields, since the listeners read
     * them later.
     */
    private void bindViews() {
        codeEdit = (EditText) findViewById(R.id.etCodeForWorkBenchToolWalletWithdrawalPWDModify);
        ImageView clearCodeView = (ImageView) findViewById(R.id.ivClearCodeForWorkBenchToolWalletWithdrawalPWDModify);
        pwdEdit = (EditText) findViewById(R.id.etPWDForWorkBenchToolWalletWithdrawalPWDModify);
        ImageView clearPwdView = (ImageView) findViewById(R.id.ivClearPWDForWorkBenchToolWalletWithdrawalPWDModify);
        confirmPwdEdit = (EditText) findViewById(R.id.etConfirmPWDForWorkBenchToolWalletWithdrawalPWDModify);
        ImageView clearConfirmPwdView = (ImageView) findViewById(R.id.ivClearConfirmPWDForWorkBenchToolWalletWithdrawalPWDModify);
        TextView commitView = (TextView) findViewById(R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDModify);

        // The listener fields are instance initializers, so they are already assigned when
        // onCreate runs and are never null here.
        clearCodeView.setOnClickListener(clearCodeListener);
        clearPwdView.setOnClickListener(clearPwdListener);
        clearConfirmPwdView.setOnClickListener(clearConfirmPwdListener);
        commitView.setOnClickListener(commitListener);
    }

    // 清除验证码
    private View.OnClickListener clearCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each clear button hides the keyboard and empties only its own field. The other two
            // fields keep their text.
            SystemUtil.hideKeyboard(mContext);
            codeEdit.setText("");
        }
    };

    // 清除新密码
    private View.OnClickListener clearPwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            pwdEdit.setText("");
        }
    };

    // 清除确认密码
    private View.OnClickListener clearConfirmPwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            confirmPwdEdit.setText("");
        }
    };

    // 提交
    private View.OnClickListener commitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);

            // Checks run in order and stop at the first failure: both fields must be non-blank,
            // then equal, then at least six characters long. Values are trimmed first, so " abc123
            // " counts as "abc123" (6 characters) and passes. The verification code is not checked
            // here; it goes to the server as typed, trimmed.
            if (pwdEdit.getText().toString().trim().equals("") || confirmPwdEdit.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_cash_password));
            } else if (!pwdEdit.getText().toString().trim().equals(confirmPwdEdit.getText().toString().trim())) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_two_password_not_same));
            } else if (pwdEdit.getText().toString().trim().length() < 6) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_pass_length_min_six));
            } else {
                // The progress dialog is shown before the request starts and is dismissed in both
                // callbacks.
                final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
                APIMemberRequest.doEditAdvancePwd_V2(mContext, codeEdit.getText().toString().trim(), pwdEdit.getText().toString().trim(), new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onFailure(Object error, Object data) {
                        // Stores result code 1 for the caller. It is only delivered when this
                        // screen finishes, which does not happen on this path.
                        setResult(1);
                        if (progressDialog != null && progressDialog.isShowing() && hostActivity != null) {
                            progressDialog.dismiss();
                        }

                        // 获取错误信息
                        String message = null;
                        // With no response body, message stays null and the dialog is shown
                        // without server text. When the body has no "message" key, optString gives
                        // an empty string.
                        if (data != null) {
                            JSONObject object = (JSONObject) data;
                            message = object.optString("message");
                        }

                        SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
                    }

                    @Override
                    public void onSuccess(Object error, Object data) {
                        if (progressDialog != null && progressDialog.isShowing() && hostActivity != null) {
                            progressDialog.dismiss();
                        }

                        // Opens the success screen and then closes this form at once, so Back from
                        // the success screen does not return to the form.
                        Intent intent = new Intent(mContext, ModifySuccessActivity.class);
                        startActivityForResult(intent, 1028);
                        finish();
                    }
                });
            }
        }
    };

    @Override
    protected void bindParam(Bundle arg0) {
    }
}
