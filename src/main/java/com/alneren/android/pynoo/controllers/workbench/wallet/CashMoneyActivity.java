/*
 * Screen for withdrawing wallet money to a chosen account. On creation it binds the views, shows
 * the withdrawable limit as a hint and loads the member's accounts from the server into a spinner;
 * picking an entry sets accountType. The next button validates the amount and asks the server for
 * the fee through checkPoundage, whose PoundageCallback opens a password dialog; the listeners
 * behind that dialog call submitWithdrawal, which on success reveals the success prompt that
 * closes the screen. The accounts list and the spinner labels are built in the same order, so a
 * spinner position indexes accounts.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.Accounts;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ApiRecharge;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashMoneyActivity extends YCBaseFragmentActivity {

    /**
     * Withdrawable limit as text, replaced by the "money" extra; the next button parses it, so it
     * must stay a number string.
     */
    private String maxMoney = "0.00";
    private MaterialDialog progressDialog;

    /**
     * Held so the server callbacks can check isFinishing before dismissing dialogs.
     */
    Activity activity = this;

    private List<Accounts> accounts = new ArrayList<>();
    private List<String> accountLabels = new ArrayList<>();
    /**
     * Account type sent with fee checks and withdrawals; stays "0" until a spinner entry of type
     * "1" or "2" is picked.
     */
    private String accountType = "0";

    @Bind(R.id.sprBankNameForCashMoney)
    Spinner spinnerAccountNumber;
    @Bind(R.id.etMoneyForCashMoney)
    EditText etMoney;
    @Bind(R.id.tvNextForCashMoney)
    TextView tvNext;
    @Bind(R.id.rlPromptForWorkBenchToolWalletWithdrawalVerifyPWD)
    RelativeLayout relativeLayoutSuccess;

    @Override
    protected void bindParam(Bundle extras) {
        // Without the extra the limit stays "0.00", which makes the next button reject every
        // amount.
        if (extras != null && extras.containsKey("money")) {
            maxMoney = extras.getString("money");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_monkey);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_cash_monkey));
        }
        initViews();
        bindData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hides the number keyboard tied to etMoney before the screen closes.
        if (item.getItemId() == android.R.id.home) {
            SystemUtil.hideKeyboardNumber(mContext,etMoney);
            this.finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the shared progress dialog once and reuses it on later calls.
     */
    private void showLoading() {
        if (progressDialog == null) {
            progressDialog = SystemUtil.showMtrlProgress(mContext);
        } else {
            progressDialog.show();
        }
    }
    private void initViews() {
        // Must run before any view field is used, since it fills them through the generated
        // binder.
        ButterKnife.bind(this);

        etMoney.setHint(getString(R.string.text_input_can_cash)  + maxMoney + getString(R.string.text_yuan1)  );
        // Places the cursor after any existing text.
        etMoney.setSelection(etMoney.getText().toString().length());

        spinnerAccountNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a position past the loaded accounts; an account whose type is
                // neither "1" nor "2" leaves the previous accountType in place.
                if ((position + 1) <= accounts.size()) {
                    if (accounts.get(position).getType().equals("1")) {
                        accountType = "1";
                    } else if (accounts.get(position).getType().equals("2")) {
                        accountType = "2";
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty input, above the limit, then 50000 or more or exactly
                // zero; only an amount passing all three goes to the fee check. With a limit of
                // "120.00", "150" stops at the second check and "100" calls
                // checkPoundage(accountType, "100").
                if (etMoney.getText().toString().length() == 0) {
                    SystemUtil.showToast(mContext, getString(R.string.hint_input_money));
                    return;
                } else {
                    float inputMoney = Float.parseFloat(etMoney.getText().toString());
                    if (inputMoney > Float.parseFloat(maxMoney)) {
                        SystemUtil.showToast(mContext, R.string.text_you_input_money_big);
                        return;
                    } else if ((Double.parseDouble(etMoney.getText().toString().trim())) >= 50000 || Double.parseDouble(etMoney.getText().toString().trim()) == 0.0) {
                        SystemUtil.showToast(mContext, getString(R.string.toast_input_money_wrong_or_more));
                        return;
                    } else {
                        checkPoundage(accountType, etMoney.getText().toString());
                    }
                }
            }
        });

        relativeLayoutSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports result code 1078 to the starting screen before closing.
                setResult(1078);
                finish();
            }
        });
    }

    /**
     * Loads the withdrawal accounts; the callbacks dismiss the loading dialog only while the
     * screen is alive, and fill accounts and the spinner on success.
     */
    private void bindData() {
        showLoading();
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
        APIMemberRequest.advanceAccounts(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object object, Object obj) {
                if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                String errorMessage = null;
                // The error body, when present, is a JSON object whose "message" is shown;
                // otherwise null is passed as the message.
                if (obj != null) {
                    JSONObject dataObj = (JSONObject) obj;
                    errorMessage = dataObj.optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.upload_error), errorMessage);
            }

            @Override
            public void onSuccess(Object responseInfo, Object obj) {
                if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                // An empty or null body ends here with an empty spinner and no prompt.
                if (obj == null || "".equals(obj) || obj.toString().equals("null")) {
                    return;
                }
                JSONObject jsonObject = (JSONObject) obj;
                JSONArray array = jsonObject.optJSONArray("accounts");
                Type type = new TypeToken<List<Accounts>>() {
                }.getType();
                List<Accounts> list = ICGson.getInstance().fromJson(array.toString(), type);
                accounts.addAll(list);
                // When the server returns no accounts, a dialog offers to open
                // AccountManageActivity; either button finishes this screen.
                if (accounts.size() == 0) {
                    AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(mContext);
                    builder.setMessage(getString(R.string.text_not_account));
                    builder.setPositiveButton(R.string.text_go_bind, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(mContext, AccountManageActivity.class);
                            startActivityForResult(intent, 0);
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.show();
                } else {
                    // Bank accounts (type "2") show the bank name and the last four characters of
                    // the account id, or the whole id if shorter; other types show a fixed prefix
                    // with the full id. For id "6222001234", substring(6, 10) gives "1234". Labels
                    // keep the order of accounts, which onItemSelected relies on.
                    for (Accounts account : accounts) {
                        if (account.getType().equals("2")) {
                            if (account.getAccount_id().length() >= 4) {
                                accountLabels.add(account.getBank_name() + "(尾号" + account.getAccount_id().substring(account.getAccount_id().length() - 4, account.getAccount_id().length()) + ")");
                            } else {
                                accountLabels.add(account.getBank_name() + "(尾号" + account.getAccount_id() + ")");
                            }
                        } else {
                            accountLabels.add("支付宝(" + account.getAccount_id() + ")");
                        }
                    }
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.list_item_spinner, accountLabels);
                    spinnerAdapter.setDropDownViewResource(R.layout.list_item_down_spinner);
                    spinnerAccountNumber.setAdapter(spinnerAdapter);
                }
            }
        });
    }

    private void checkPoundage(String type, String money) {
        // A new progress dialog, separate from the shared one, is handed to PoundageCallback,
        // which dismisses it when the server answers.
        MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        ApiRecharge.checkAdvancePoundage(mContext, type, money, new PoundageCallback(this, progressDialog, type));
    }

    /**
     * Package-visible so the password listeners can call it once the user enters a password.
     */
    final void submitWithdrawal(Dialog passwordDialog, String type, String money, String password) {
        MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        ApiRecharge.doAdvance_v2(mContext, type, money, password, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onSuccess(Object responseInfo, Object obj) {
                // Only success closes the password dialog; on failure it stays open beside the
                // error dialog.
                if (passwordDialog != null) {
                    passwordDialog.dismiss();
                }
                if (progressDialog != null && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                // Revealing the success prompt is the only success outcome; tapping it closes the
                // screen with result 1078.
                relativeLayoutSuccess.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Object object, Object obj) {
                if (progressDialog != null && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                String errorMessage = null;
                if (obj != null) {
                    JSONObject dataObj = (JSONObject) obj;
                    errorMessage = dataObj.optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_withdraw), errorMessage);
            }
        });
    }
}
