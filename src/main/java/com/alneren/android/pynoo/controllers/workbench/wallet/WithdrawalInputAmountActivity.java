package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.Constants;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.ApiRecharge;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONObject;

/** The classic overview's withdrawal to the bound Alipay account or bank card: amount, fee, password, 1062. */
public class WithdrawalInputAmountActivity extends YCBaseFragmentActivity {

    private String type = "alipay";
    private String mobile = "";
    private EditText amountInput;

    @Override
    protected void bindParam(Bundle extras) {
        if (extras != null) {
            if (extras.containsKey("type")) {
                type = extras.getString("type");
            }
            if (extras.containsKey("mobile")) {
                mobile = extras.getString("mobile");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_input_amount);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_withdrawal_input_amount);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView typeView = (TextView) findViewById(R.id.tvTypeForWithdrawalInputAmount);
        typeView.setText("bankcard".equals(type) ? R.string.text_withdraw_to_bank : R.string.text_withdraw_to_alipay);
        amountInput = (EditText) findViewById(R.id.etAmountForWithdrawalInputAmount);
        findViewById(R.id.tvCommitForWithdrawalInputAmount).setOnClickListener(commitListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.verify, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.forget_pwd_for_verify) {
            Intent intent = new Intent(mContext, ForgetPasswordCashActivity.class);
            intent.putExtra("mobile", mobile);
            startActivityForResult(intent, Constants.RequestCode.ForgetWithdrawPassword);
        }
        return super.onOptionsItemSelected(item);
    }

    /** The account type the server knows: "1" Alipay, "2" bank card. */
    private String accountType() {
        return "bankcard".equals(type) ? "2" : "1";
    }

    private View.OnClickListener commitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            final String money = amountInput.getText().toString().trim();
            if (money.length() == 0) {
                SystemUtil.showToast(mContext, getString(R.string.hint_input_money));
                return;
            }
            double amount;
            try {
                amount = Double.parseDouble(money);
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0 || amount >= 50000) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_money_wrong_or_more));
                return;
            }
            final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
            ApiRecharge.checkAdvancePoundage(mContext, accountType(), money, new ICHttpManager.HttpServiceRequestCallBack() {
                @Override
                public void onSuccess(Object tag, Object data) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    JSONObject root = (JSONObject) data;
                    double poundage = 0;
                    try {
                        poundage = Double.parseDouble(root.optString("poundage", "0"));
                    } catch (NumberFormatException ignored) {
                    }
                    if (poundage > 0) {
                        new AlertDialogWrapper.Builder(mContext)
                                .setTitle(getString(R.string.text_cash_notice))
                                .setMessage(root.optString("poundage_msg"))
                                .setPositiveButton(getString(R.string.text_go_on_cash), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        askPassword(money);
                                    }
                                })
                                .setNegativeButton(getString(R.string.text_cancel), null)
                                .show();
                    } else {
                        askPassword(money);
                    }
                }

                @Override
                public void onFailure(Object tag, Object data) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showFailure(R.string.error_get_message_failed, data);
                }
            });
        }
    };

    private void askPassword(final String money) {
        Dialog dialog = new CashInputPassDialog(mContext, money, new CashInputPassDialog.LeaveMyDialogListener() {
            @Override
            public void callback(final Dialog passwordDialog, String password) {
                final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
                ApiRecharge.doAdvance_v2(mContext, accountType(), money, password, new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onSuccess(Object tag, Object data) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        passwordDialog.dismiss();
                        SystemUtil.showToast(mContext, getString(R.string.text_withdraw_success));
                        setResult(Constants.RequestCode.WithdrawSuccess);
                        finish();
                    }

                    @Override
                    public void onFailure(Object tag, Object data) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        showFailure(R.string.error_withdraw, data);
                    }
                });
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    private void showFailure(int titleId, Object data) {
        String message = null;
        if (data != null) {
            message = ((JSONObject) data).optString("message");
        }
        SystemUtil.showMtrlDialog(mContext, getString(titleId), message);
    }
}
