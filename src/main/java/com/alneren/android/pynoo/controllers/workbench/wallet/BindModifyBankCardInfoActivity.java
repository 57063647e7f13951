/*
 * Lets the user enter or edit the bank card that withdrawals go to, pre-filling the form from
 * launch parameters and from a bank list fetched from the server. onCreate finds the views and
 * attaches listeners in initViews, then bindData writes the stored strings into them and loads the
 * bank names into the spinner. The city field opens a location picker whose result comes back
 * through onActivityResult, and the spinner listener keeps selectedPosition current. The commit
 * listener checks the fields in a fixed order and submits them; on success it returns the saved
 * values to the caller with result code 1031 and closes.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.usercenter.local.LocationActivity;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户提现 绑定/修改 提现银行卡 主界面
 */
public class BindModifyBankCardInfoActivity extends YCBaseFragmentActivity {

    /**
     * Card details passed in at launch. They start as empty strings, so bindData can write them
     * into the fields and call length() when no parameter was given.
     */
    private String bankName = "", accountCode = "", accountName = "", openBank = "", city = "";
    private EditText cityInput, openBankInput, accountCodeInput, accountNameInput;
    private Spinner bankSpinner;
    private ImageView clearOpenBankView, clearAccountNameView;
    /**
     * Parallel lists filled from the same server entries in the same order, so index i in one
     * matches index i in the other; only bankNames backs the spinner and the submission.
     */
    private ArrayList<String> bankIds = new ArrayList<>();
    private ArrayList<String> bankNames = new ArrayList<>();
    /**
     * Index of the chosen bank in bankNames, kept current by bankSpinnerListener; commit refuses
     * to submit unless it is below bankNames.size().
     */
    private int selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_modify_bank_card_info);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_bind_modify_bank_card_info);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // initViews must run first, because bindData writes into the view fields it assigns.
        initViews();
        bindData();
    }

    @Override
    protected void bindParam(Bundle params) {
        // Each key is copied only when present, so a missing key leaves that field at its empty
        // default.
        if (null != params) {
            if (params.containsKey("bank")) {
                bankName = params.getString("bank");
            }
            if (params.containsKey("accountcode")) {
                accountCode = params.getString("accountcode");
            }
            if (params.containsKey("accountname")) {
                accountName = params.getString("accountname");
            }
            if (params.containsKey("openbank")) {
                openBank = params.getString("openbank");
            }
            if (params.containsKey("city")) {
                city = params.getString("city");
            }
        }
    }

    private void initViews() {
        bankSpinner = (Spinner) findViewById(R.id.sprBankNameForWorkBenchToolWalletBindModifyBankCardInfo);

        bankSpinner.setOnItemSelectedListener(bankSpinnerListener);

        accountCodeInput = (EditText) findViewById(R.id.etAccountCodeForWorkBenchToolWalletBindModifyBankCardInfo);
        ImageView clearAccountCodeView = (ImageView) findViewById(R.id.ivClearAccountCodeForWorkBenchToolWalletBindModifyBankCardInfo);

        accountNameInput = (EditText) findViewById(R.id.etAccountNameForWorkBenchToolWalletBindModifyBankCardInfo);
        clearAccountNameView = (ImageView) findViewById(R.id.ivClearAccountNameForWorkBenchToolWalletBindModifyBankCardInfo);

        TextView commit = (TextView) findViewById(R.id.tvCommitForWorkBenchToolWalletBindModifyBankCardInfo);

        cityInput = (EditText) findViewById(R.id.etCityForWorkBenchToolWalletBindModifyBankCardInfo);
        // On the first touch of the city field, opens the location picker with request code 1057
        // instead of waiting for typing; returning false lets the field still handle the touch
        // itself.
        cityInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(mContext, LocationActivity.class);
                    intent.putExtra("isWriteBankInfo", true);
                    startActivityForResult(intent, 1057);
                }
                return false;
            }
        });

        ImageView clearCityView = (ImageView) findViewById(R.id.ivCityClearForWorkBenchToolWalletBindModifyBankCardInfo);
        clearCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityInput.setText("");
            }
        });

        openBankInput = (EditText) findViewById(R.id.etOpenBankForWorkBenchToolWalletBindModifyBankCardInfo);
        clearOpenBankView = (ImageView) findViewById(R.id.ivOpenBankClearForWorkBenchToolWalletBindModifyBankCardInfo);
        clearOpenBankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBankInput.setText("");
            }
        });

        clearAccountCodeView.setOnClickListener(clearAccountCodeListener);

        commit.setOnClickListener(commitListener);
    }

    /**
     * Fills the form from the launch values, then asks the server for the bank list under a
     * progress dialog and builds the spinner from the reply.
     */
    protected void bindData() {
        accountCodeInput.setText(accountCode);

        // A name already on record locks the name field and hides its clear button, so a name can
        // only be typed when none was passed in.
        if (accountName.length() > 0) {
            accountNameInput.setEnabled(false);
            clearAccountNameView.setVisibility(View.GONE);
        } else {
            accountNameInput.setEnabled(true);
        }
        cityInput.setText(city);
        openBankInput.setText(openBank);
        accountNameInput.setText(accountName);

        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);

        APIPublicRequest.getBankList(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object failedCase, Object failedObject) {
                // Result code 1 is what the caller receives if the screen is closed after the list
                // failed to load.
                setResult(1);
                progressDialog.dismiss();
                String errorMsg = null;
                // When the failure carries a body, it is read as JSON and its "message" text is
                // shown; without one the dialog gets a null message.
                if (failedObject != null) {
                    JSONObject errorObject = (JSONObject) failedObject;
                    errorMsg = errorObject.optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMsg);
            }

            @Override
            public void onSuccess(Object successObject, Object successCallBackObj) {

                progressDialog.dismiss();
                SystemUtil.hideKeyboard(mContext);

                JSONArray bankResultArr = (JSONArray) successCallBackObj;

                // A null reply leaves the spinner without an adapter and bankNames empty, which
                // later makes commit show an error toast instead of submitting.
                if (bankResultArr == null) {
                    return;
                }

                int bankSize = bankResultArr.length();
                bankIds.clear();
                bankNames.clear();

                for (int i = 0; i < bankSize; i++) {
                    JSONObject bankObj = bankResultArr.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so bankNames may be shorter
                    // than the reply array.
                    if (bankObj == null) {
                        continue;
                    }
                    String banKId = bankObj.optString("bank_id");
                    String bankName = bankObj.optString("bank_name");

                    bankIds.add(banKId);
                    bankNames.add(bankName);
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, bankNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                bankSpinner.setAdapter(adapter);
                // Restores the last chosen index first; the loop below then moves the selection to
                // the first entry whose name equals the launch value. For example, a launch name
                // matching the third entry selects index 2 and stops. If nothing matches, the
                // earlier index stays.
                bankSpinner.setSelection(selectedPosition);

                for (int i = 0; i < bankNames.size(); i++) {
                    try {
                        // Here bankName is the field set from launch parameters, because the loop
                        // variable of the same name went out of scope with the loop above.
                        if (bankName.equals(bankNames.get(i))) {
                            bankSpinner.setSelection(i);
                            selectedPosition = i;
                            return;
                        }
                    } catch (Exception e) {
                        // skip and find again
                    }
                }
            }
        });
    }

    /**
     * Called when an activity launched here exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data from it.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's reply is matched on the result code 1057, and the chosen city from the
        // "city" extra is both shown and stored as the field's tag.
        if (resultCode == 1057) {
            String cityName = data.getStringExtra("city");
            cityInput.setTag(cityName);
            cityInput.setText(cityName);
        }
    }

    private AdapterView.OnItemSelectedListener bankSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Records every selection change, whether made by the user or by setSelection in
            // bindData.
            selectedPosition = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnClickListener clearAccountCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            accountCodeInput.setText("");
        }
    };

    /**
     * Validates the form one check at a time and shows a toast for the first failure only, so at
     * most one message appears per tap.
     */
    private View.OnClickListener commitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);

            // City and opening bank are compared untrimmed, while card number and account name are
            // trimmed first, so a card number of only spaces counts as empty.
            if (cityInput.getText().toString().equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_open_city_null));

            } else if (openBankInput.getText().toString().equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_open_open_bank_null));

            } else if (accountCodeInput.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_bank));

            } else if (accountNameInput.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_bank_user_name));

            } else if (accountCodeInput.getText().toString().trim().length() < 16 ||
                    accountCodeInput.getText().toString().trim().length() > 20) {
                // Reached when the trimmed card number is shorter than 16 or longer than 20
                // characters; for example, 15 or 21 digits land here, while 19 digits pass.
                SystemUtil.showToast(mContext, getString(R.string.toast_input_bank_cart_bit_wrong));

            } else if (selectedPosition >= bankNames.size()) {
                // Reached when no bank exists at the selected index. For example, if the list
                // failed to load, bankNames is empty and 0 >= 0.
                SystemUtil.showToast(mContext, getString(R.string.error_get_message_failed));

            } else {
                // Sends the bank name, the trimmed card number and account name, and the opening
                // bank and city as typed; the progress dialog stays up until one of the callbacks
                // dismisses it.
                final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);

                // The server receives the bank name, and so does the caller.
                APIMemberRequest.doEditBankCard_V2(mContext, bankNames.get(selectedPosition),
                        accountCodeInput.getText().toString().trim(), accountNameInput.getText().toString().trim(),
                        openBankInput.getText().toString(), cityInput.getText().toString(),
                        new ICHttpManager.HttpServiceRequestCallBack() {
                            @Override
                            public void onFailure(Object failedCase, Object failedObject) {
                                // As with the bank list, a failed save sets result code 1 and
                                // keeps the screen open, so the user can correct the fields and
                                // tap commit again.
                                setResult(1);
                                progressDialog.dismiss();
                                String errorMsg = null;
                                if (failedObject != null) {
                                    JSONObject errorObject = (JSONObject) failedObject;
                                    errorMsg = errorObject.optString("message");
                                }
                                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), errorMsg);
                            }

                            @Override
                            public void onSuccess(Object successObject, Object successCallBackObj) {
                                progressDialog.dismiss();
                                SystemUtil.hideKeyboard(mContext);

                                // The extras reuse the keys that bindParam reads, each value taken
                                // from the form as it was submitted.
                                Intent intent = new Intent();
                                intent.putExtra("bank", bankNames.get(selectedPosition));
                                intent.putExtra("accountcode", accountCodeInput.getText().toString().trim());
                                intent.putExtra("accountname", accountNameInput.getText().toString().trim());
                                intent.putExtra("openbank", openBankInput.getText().toString().trim());
                                intent.putExtra("city", cityInput.getText().toString().trim());
                                // Result code 1031 marks a saved card for the caller and replaces
                                // result code 1 if an earlier attempt had failed.
                                setResult(1031, intent);

                                BindModifyBankCardInfoActivity.this.finish();
                            }
                        });
            }
        }
    };
}
