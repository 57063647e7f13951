/*
 * Lets the user enter or change an Alipay account code and holder name, prefilled from the
 * "accountcode" and "accountname" extras read in bindParam. onCreate finds the views and wires the
 * clear, notice and commit listeners, then bindData fills the fields and locks the name when one
 * was supplied. Commit validates the input and sends it through doAilpayBinding. On success it
 * returns result 1030 with the trimmed values and closes the screen; on failure it sets result 1,
 * shows the server message and stays open.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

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

/**
 * 支付宝修改信息
 */

public class BindModifyAlipayInfoActivity extends YCBaseFragmentActivity {

    private EditText accountCodeEdit; // 支付宝账号
    private EditText accountNameEdit; // 开户人
    /**
     * Kept as a field so bindData can hide it when the name is locked.
     */
    private ImageView clearAccountNameButton;
    /**
     * Both values come from the incoming extras; an empty string means no current value was
     * passed.
     */
    private String accountCode = "";
    private String accountName = "";
    /**
     * Each clear button hides the keyboard before emptying its field.
     */
    private View.OnClickListener clearAccountCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            accountCodeEdit.setText("");
        }
    };
    private View.OnClickListener clearAccountNameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            accountNameEdit.setText("");
        }
    };
    /**
     * Tapping the notice text only hides the keyboard.
     */
    private View.OnClickListener attentionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
        }
    };

    private View.OnClickListener commitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            // Checks run in order (code, then name, then code length), and the first failure shows
            // a toast without sending anything.
            if (accountCodeEdit.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_alipay_account));
            } else if (accountNameEdit.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_account_name));
            } else {
                // The length counts the untrimmed text and must fall between 6 and 40 inclusive,
                // so "abc12" (5 characters) is rejected and any 6-character code passes.
                int len = accountCodeEdit.getText().toString().length();
                if (len < 6 || len > 40) {
                    SystemUtil.showToast(mContext, getString(R.string.toast_account_length_wrong));
                    return;
                }
                // An exception thrown while starting the request shows a toast instead of
                // crashing; errors from the server arrive in onFailure instead.
                try {
                    //progress dialog
                    final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
                    APIMemberRequest.doAilpayBinding(mContext, accountCodeEdit.getText().toString().trim(),
                            accountNameEdit.getText().toString().trim(), new ICHttpManager.HttpServiceRequestCallBack() {

                                @Override
                                public void onSuccess(Object paramObject1, Object paramObject2) {
                                    // Returns the field values, trimmed as they were sent, under
                                    // code 1030 for the caller.
                                    progressDialog.dismiss();
                                    Intent in = new Intent();
                                    in.putExtra("accountcode", accountCodeEdit.getText().toString().trim());
                                    in.putExtra("accountname", accountNameEdit.getText().toString().trim());
                                    setResult(1030, in);
                                    finish();
                                }

                                @Override
                                public void onFailure(Object paramObject1, Object paramObject2) {
                                    // The screen stays open so the user can retry; the caller sees
                                    // result 1 if the user then backs out.
                                    setResult(1);
                                    progressDialog.dismiss();
                                    String error = null;
                                    if (paramObject2 != null) {
                                        error = ((JSONObject) paramObject2).optString("message");
                                    }
                                    SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), error);
                                }

                            });
                } catch (java.lang.Exception e) {
                    SystemUtil.showToast(mContext, getString(R.string.toast_input_money_wrong));
                }
            }
        }
    };

    /**
     * A non-empty prefilled name disables its field and hides its clear button; otherwise the name
     * stays editable, and the code field is always editable.
     */
    protected void bindData() {
        accountCodeEdit.setText(accountCode);
        if (accountName.length() > 0) {
            accountNameEdit.setEnabled(false);
            clearAccountNameButton.setVisibility(View.GONE);
        } else {
            accountNameEdit.setEnabled(true);
        }
        accountNameEdit.setText(accountName);
    }

    /**
     * Each key is read only when present, keeping the empty defaults otherwise; a null bundle
     * changes nothing.
     */
    @Override
    protected void bindParam(Bundle savedParams) {
        if (savedParams != null) {
            if (savedParams.containsKey("accountcode")) {
                accountCode = savedParams.getString("accountcode");
            }
            if (savedParams.containsKey("accountname")) {
                accountName = savedParams.getString("accountname");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_modify_alipay_info);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_bind_modify_alipay_info);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // initViews must run before bindData, which writes to the fields it assigns.
        initViews();
        bindData();
    }

    private void initViews() {
        accountCodeEdit = (EditText) findViewById(R.id.etAccountCodeForWorkBenchToolWalletBindModifyAlipayInfo);
        ImageView clearAccountCodeButton = (ImageView) findViewById(R.id.ivClearAccountCodeForWorkBenchToolWalletBindModifyAlipayInfo);
        accountNameEdit = (EditText) findViewById(R.id.etAccountNameForWorkBenchToolWalletBindModifyAlipayInfo);
        clearAccountNameButton = (ImageView) findViewById(R.id.ivClearAccountNameForWorkBenchToolWalletBindModifyAlipayInfo);
        TextView attentionView = (TextView) findViewById(R.id.tvPayAttentionForWorkBenchToolWalletBindModifyAlipayInfo);
        TextView commitView = (TextView) findViewById(R.id.tvCommitForWorkBenchToolWalletBindModifyAlipayInfo);

        clearAccountCodeButton.setOnClickListener(clearAccountCodeListener);
        clearAccountNameButton.setOnClickListener(clearAccountNameListener);
        attentionView.setOnClickListener(attentionListener);
        commitView.setOnClickListener(commitListener);
    }
}
