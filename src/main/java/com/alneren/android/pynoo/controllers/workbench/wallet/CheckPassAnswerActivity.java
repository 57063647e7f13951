/*
 * Checks the answer to a password-protection question before a new cash password can be set. The
 * question text comes from the bundle handed to bindParam and is shown in questionView. The commit
 * listener sends that text with the typed answer, and on success opens SetPassForCashActivity
 * carrying the returned verify_code.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckPassAnswerActivity extends YCBaseFragmentActivity {

    /**
     * Stays empty, so an empty question is shown and sent, unless the bundle holds a "question"
     * key.
     */
    private String question = "";
    private EditText passwordInput;
    private TextView questionView;
    private Activity activity = this;

    @Override
    protected void bindParam(Bundle savedInstanceState) {
        // The null check lets the activity open with no bundle at all.
        if (null != savedInstanceState && savedInstanceState.containsKey("question"))
            question = savedInstanceState.getString("question");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_pass_answer);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_check_pass_answer);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initViews();
    }

    private void initViews() {
        passwordInput = (EditText) findViewById(R.id.etPWDForWorkBenchToolWalletWithdrawalPWDCheckPassAnswer);
        questionView = (TextView) findViewById(R.id.tvPWDForWorkBenchToolWalletWithdrawalPWDCheckPassAnswer);
        questionView.setText(question);
        TextView commitButton = (TextView) findViewById(R.id.tvCommitForWorkBenchToolWalletWithdrawalCheckPassAnswer);
        commitButton.setOnClickListener(commitClickListener);
    }


    /**
     * 点击提交
     */
    private View.OnClickListener commitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);

            // The answer is trimmed, so input of only spaces counts as empty and only shows a
            // toast, with no request made.
            String password = passwordInput.getText().toString().trim();
            if (password.equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_password_protection));
            } else {
                final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
                // The question is read back from questionView, which holds the same text as
                // question; the answer is trimmed again before sending.
                APIMemberRequest.checkQaByEditAdvancePwd(mContext, questionView.getText().toString(), passwordInput.getText().toString().trim(), new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onFailure(Object object, Object error) {
                        // Result code 1 is set on failure and the activity stays open, so the user
                        // can retry.
                        setResult(1);
                        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                            progressDialog.dismiss();
                        }
                        String msg = null;
                        if (error != null)
                            msg = ((JSONObject) error).optString("message");
                        SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), msg);
                    }

                    @Override
                    public void onSuccess(Object object, Object response) {
                        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                            progressDialog.dismiss();
                        }
                        // The response is expected to be a JSONArray whose first element carries
                        // verify_code; if that element is missing, nothing further happens after
                        // the dialog closes.
                        JSONArray jsonArr = (JSONArray) response;
                        JSONObject json = jsonArr.optJSONObject(0);
                        if (json == null) {
                            return;
                        }
                        String verifyCode = json.optString("verify_code");
                        Intent intent = new Intent(mContext, SetPassForCashActivity.class);
                        intent.putExtra("verify_code", verifyCode);
                        // verify_code is forwarded as an intent extra to the next step, which is
                        // launched with request code 1027.
                        startActivityForResult(intent, 1027);
                    }
                });
            }
        }
    };
}
