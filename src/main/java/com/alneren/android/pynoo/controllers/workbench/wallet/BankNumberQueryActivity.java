/*
 * Screen where the user enters a bank card number and asks the server which bank it belongs to. A
 * tap on the commit view checks the length locally, then sends the number through
 * APIMemberRequest.checkBankAccount behind a progress dialog. On success it forwards the returned
 * bank name, picture, holder name and, for one bank, the opening city, together with the typed
 * number, to BindBankCardAccountActivity. On failure it shows the server's message in a dialog.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BankNumberQueryActivity extends YCBaseFragmentActivity {

    private Activity activity = this;

    @Bind(R.id.etBankNumberForBankNumberQuery) EditText etBankNumber;
    @Bind(R.id.tvCommitForBankNumberQuery) TextView tvCommit;

    /**
     * Runs only after initViews has attached it, so the bound fields are already set when it reads
     * them.
     */
    private View.OnClickListener commitClickListener = new  View.OnClickListener() {
        @Override public void onClick(View v) {
            // The untrimmed text must be at least 12 characters long and the trimmed text at most
            // 20. For example, an 11-digit entry gets the toast below, while a 16-digit one is
            // sent to the server.
            if ((etBankNumber.getText().toString().length() >= 12) && (etBankNumber.getText().toString().trim().length() <= 20)) {
                final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
                // The raw, untrimmed text is what gets sent.
                APIMemberRequest.checkBankAccount(mContext, etBankNumber.getText().toString(), new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onSuccess( Object taskType, Object response) {
                        if (null != progressDialog && null != activity) {
                            progressDialog.dismiss();
                        }
                        // Closes the number keyboard before this screen is left for the next one.
                        SystemUtil.hideKeyboardNumber(mContext, etBankNumber);
                        JSONObject object = (JSONObject) response;
                        String bank_name = null;
                        String bank_pic = null;
                        String real_name = null;
                        // Starts as empty rather than null, so the next screen always receives a
                        // string and can use its length to decide whether the city field stays
                        // editable.
                        String open_bank_city = "";
                        String bank_number = null;
                        try {
                            // getString throws JSONException if a key is missing. The catch below
                            // then only prints the trace, no screen is opened and no message is
                            // shown.
                            bank_name = object.getString("bank_name");
                            bank_pic = object.getString("bank_pic");
                            real_name = object.getString("real_name");
                            // 工商银行
                            if (bank_name.contains(getString(R.string.text_icbc))) {
                                open_bank_city = object.getString("open_bank_city");
                                // A JSON null read through getString comes back as the text
                                // "null". It is turned into empty so BindBankCardAccountActivity
                                // leaves its city field open for input.
                                if (open_bank_city.equals("null")) {
                                    open_bank_city = "";
                                }
                            }
                            // These extra keys are the same ones
                            // BindBankCardAccountActivity.bindParam looks up.
                            Intent intent = new Intent();
                            intent.putExtra("bank_name", bank_name);
                            intent.putExtra("bank_pic", bank_pic);
                            intent.putExtra("real_name", real_name);
                            intent.putExtra("open_bank_city", open_bank_city);
                            bank_number = etBankNumber.getText().toString();
                            /** 进入绑定银行卡界面 */
                            intent.putExtra("bank_number", bank_number);
                            intent.setClass(mContext, BindBankCardAccountActivity.class);
                            startActivity(intent);
                        } catch ( JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure( Object taskType, Object response) {
                        if (null != progressDialog && null != activity) {
                            progressDialog.dismiss();
                        }
                        // When there is no response body, msg stays null and the dialog shows only
                        // the error title.
                        String msg = null;
                        if (null != response) {
                            JSONObject jsonObj = (JSONObject)response;
                            msg = jsonObj.optString("message");
                        }
                        // 提示查询失败
                        SystemUtil.showMtrlDialog(mContext, getString(R.string.error_bind_bank), msg);
                    }
                });
            } else {
                SystemUtil.showToast(mContext, R.string.toast_input_bank_cart_bit_wrong);
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_number);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setTitle(R.string.text_bind_bank_number);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Has to run after setContentView, because ButterKnife.bind looks the views up in the
        // inflated layout.
        initViews();
    }

    private void initViews() {
        ButterKnife.bind(this);
        // The listener is attached only after bind, since before that tvCommit is null.
        tvCommit.setOnClickListener(commitClickListener);
        etBankNumber.setFocusable(true);
        etBankNumber.setFocusableInTouchMode(true);
        etBankNumber.requestFocus();
    }

    /**
     * Takes no parameters from the base class; everything this screen needs comes from user input.
     */
    @Override protected void bindParam(Bundle savedInstanceState) {

    }

}
