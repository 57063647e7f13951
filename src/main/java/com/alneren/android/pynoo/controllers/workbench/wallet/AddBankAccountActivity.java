/*
 * Lets the user add a bank card for withdrawals or edit an existing one, chosen by whether
 * bindParam received an Accounts object. In edit mode initViews prefills the fields and masks and
 * locks the holder name; in add mode bindData fetches the holder name. In both modes loadBankList
 * fills the parallel bankIds and bankNames lists behind the bank spinner, whose listener keeps
 * selectedBankIndex current for the submit handler. Touching the city field opens
 * LocationActivity, and onActivityResult writes back the city it returns. The commit listener
 * validates, calls the edit or binding request, and returns result 1099 on success.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.controllers.usercenter.local.LocationActivity;
import com.alneren.android.pynoo.models.Accounts;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.APIPublicRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddBankAccountActivity extends YCBaseFragmentActivity {

    @Bind(R.id.sprBankNameForAddBank)   Spinner sprBankName;        //银行名称
    @Bind(R.id.etBankOpenForAddBank)    EditText etBankOpen;        //银行开户行
    @Bind(R.id.etBankNumberForAddBank)  EditText etBankNumber;      //银行账号
    @Bind(R.id.etOpenCityForAddBank)    EditText etOpenCity;        //开户城市
    @Bind(R.id.etUserNameForAddBank)    EditText etUserName;        //用户姓名
    @Bind(R.id.tvCommitForAddBank)      TextView tvCommit;          //提交

    /**
     * Index into bankNames of the chosen bank; it is 0 until the spinner or loadBankList changes
     * it.
     */
    private int selectedBankIndex=0;          //spinner选择第几个
    /**
     * Filled together in one loop, so the same index names the same bank in both lists.
     */
    private ArrayList<String> bankIds = new ArrayList<>();  //银行id集合
    private ArrayList<String> bankNames = new ArrayList<>();//银行名称集合



    /**
     * Set only in bindParam; in edit mode the holder name sent comes from here.
     */
    private Accounts account;           //如果不为空,说明是编辑,-->真实姓名弄成不可以编辑
    /**
     * Lets callbacks check whether the screen is finishing before dismissing a progress dialog.
     */
    private Activity activity = this; //记录当前的Activity

    @Override
    protected void bindParam(Bundle bundle) {
        // A missing key leaves account null, which puts the screen in add mode.
        if (bundle != null && bundle.containsKey("account")) {
            account = (Accounts) bundle.getSerializable("account");

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on the result code 1057, not the request code. The returned intent must carry a
        // "city" extra, which fills both the field's text and its tag.
        if (resultCode == 1057) {
            String city = data.getStringExtra("city");
            etOpenCity.setTag(city);
            etOpenCity.setText(city);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_account);
        // Binding right after setContentView makes the fields usable before initViews touches
        // them.
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_add_bank_account));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews();
    }


    private void initViews() {
        //如果account不为空,则说明是编辑
        if (account != null) {
            // Prefills from the stored account and moves the cursor to the end of each text; the
            // branch name and account id must be non-null here.
            etBankOpen.setText(account.getOpen_bank_name());
            etBankOpen.setSelection(account.getOpen_bank_name().length());

            etBankNumber.setText(account.getAccount_id());
            etBankNumber.setSelection(account.getAccount_id().length());

            //提现人
            if (account.getReal_name().length() >= 1) {
                // Masks the first character, so "ABC" becomes "*BC"; an empty name is left blank.
                etUserName.setText("*" + account.getReal_name().substring(1));
            }
            // Locked in edit mode either way, since the submit handler sends the stored name
            // rather than this text.
            etUserName.setEnabled(false);

            //设置所在城市
            etOpenCity.setText(account.getOpen_bank_city());
        } else {        //说明是要新增了该用户的银行卡
            //请求用户信息
            bindData();
        }

        //银行选择监听
        sprBankName.setOnItemSelectedListener(bankSelectedListener);

        //银行选择
        loadBankList();

        //城市选择
        etOpenCity.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the press starts the picker, so one touch opens one LocationActivity rather
                // than one per move event.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(mContext, LocationActivity.class);
                    intent.putExtra("isWriteBankInfo", true); //说明是写银行开户信息
                    // Request code 1057; onActivityResult checks the same number as the result
                    // code.
                    startActivityForResult(intent, 1057);
                }
                // Returning false leaves the event to the field's own handling.
                return false;
            }
        });

        tvCommit.setOnClickListener(submitListener);
    }

    /**
     * 如果account为空,则新增,不为空,则是编辑
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SystemUtil.hideKeyboard(mContext);
            // The city and branch checks do not trim, unlike the card number and name checks, so
            // text made only of spaces passes them.
            if (etOpenCity.getText().toString().equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_open_city_null));
                return;
            }
            if (etBankOpen.getText().toString().equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_open_open_bank_null));
                return;
            }
            if (etBankNumber.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_bank));
                return;
            }

            if (etUserName.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_bank_user_name));
                return;
            }

            // The trimmed card number must have 12 to 19 characters: 12 and 19 pass, 11 and 20 are
            // rejected.
            if (etBankNumber.getText().toString().trim().length() < 12 || etBankNumber.getText().toString().trim().length() >= 20) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_bank_cart_bit_wrong));
                return;
            }

            // With no bank list there is no name to send for the selected index, so the tap only
            // starts a new load and the user must submit again.
            if (bankNames.isEmpty()) {
                loadBankList();
                return;
            }

            final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
            if (account != null) {          //说明是编辑
                // The bank is sent by name, read from bankNames at the current spinner index. The
                // holder name is sent from the stored account, as the field only shows it masked.
                APIMemberRequest.doEditBankCard_V2(mContext, bankNames.get(selectedBankIndex),
                        etBankNumber.getText().toString().trim(), account.getReal_name().trim(),
                        etBankOpen.getText().toString(), etOpenCity.getText().toString(),
                        new ICHttpManager.HttpServiceRequestCallBack() {
                            @Override
                            public void onFailure(Object tag, Object data) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                String msg = null;
                                if (data != null) {
                                    JSONObject object = (JSONObject) data;
                                    msg = object.optString("message");
                                }
                                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_modify_bank), msg);
                            }

                            @Override
                            public void onSuccess(Object tag, Object data) {
                                if (progressDialog != null && !activity.isFinishing()) {
                                    progressDialog.dismiss();
                                }
                                // Result 1099 tells the launching screen the card was saved.
                                setResult(1099);
                                finish();
                            }
                        });
            } else {                //说明是新增
                // In add mode the holder name comes from the field, which bindData may have
                // filled; the bank is again taken from bankNames at selectedBankIndex.
                APIMemberRequest.doBankCardBinding_V2(mContext, bankNames.get(selectedBankIndex),
                        etBankNumber.getText().toString().trim(), etUserName.getText().toString().trim(), etBankOpen.getText().toString(),
                        etOpenCity.getText().toString(), new ICHttpManager.HttpServiceRequestCallBack() {
                            @Override
                            public void onFailure(Object tag, Object data) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                String msg = null;
                                if (data != null) {
                                    JSONObject object = (JSONObject) data;
                                    msg = object.optString("message");
                                }
                                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_add_bank), msg);
                            }

                            @Override
                            public void onSuccess(Object tag, Object data) {
                                if (progressDialog != null && !activity.isFinishing()) {
                                    progressDialog.dismiss();
                                }
                                setResult(1099);
                                finish();
                            }
                        });
            }
        }
    };


    /**
     * 加载银行列表
     */
    private void loadBankList() {

        // Fetches the bank list, rebuilds bankIds and bankNames from it and shows the names in the
        // spinner. It runs from initViews and again from the submit handler when the list is
        // empty. A failure shows an error dialog and leaves the lists as they were.
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        APIPublicRequest.getBankList(mContext, new ICHttpManager.HttpServiceRequestCallBack() {

            @Override
            public void onFailure(Object tag, Object data) {
                if (progressDialog != null && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                String message = null;
                if (data != null) {
                    JSONObject failureModel = (JSONObject) data;
                    message = failureModel.optString("message");
                }
                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
            }

            @Override
            public void onSuccess(Object tag, Object data) {
                if (progressDialog != null && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                SystemUtil.hideKeyboard(mContext);
                JSONArray array = (JSONArray) data;
                // Null data returns before clearing, so the previous list stays.
                if (array == null) {
                    return;
                }
                int count = array.length();

                // Clearing first keeps a repeated load from appending duplicates.
                bankIds.clear();
                bankNames.clear();

                for (int i = 0; i < count; i++) {
                    JSONObject object = array.optJSONObject(i);
                    // Entries that are not objects are skipped in both lists at once, so the two
                    // stay aligned.
                    if (object == null) continue;
                    String bank_id = object.optString("bank_id");
                    // optString yields an empty string for a missing key, so such a bank still
                    // gets an entry.
                    String bank_name = object.optString("bank_name");

                    bankIds.add(bank_id);
                    bankNames.add(bank_name);
                }

                // The adapter is built over bankNames itself, so a spinner position is also an
                // index into that list.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, bankNames);
                //设置下拉列表
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                //显示银行名称
                sprBankName.setAdapter(adapter);
                // Reapplies the previous index before looking for the account's bank.
                sprBankName.setSelection(selectedBankIndex);

                // When an account with a bank name is present, the first equal name is selected
                // and recorded, and the callback ends; with no match the earlier selection stays.
                // For example, names [A, B, C] with account bank B select index 1.
                for (int i = 0, l = bankNames.size(); i < l; i++) {
                    try {
                        if (account.getBank_name().equals(bankNames.get(i))) {
                            sprBankName.setSelection(i);
                            selectedBankIndex = i;
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Keeps selectedBankIndex in step with the spinner; when nothing is selected, the index keeps
     * its last value.
     */
    private AdapterView.OnItemSelectedListener bankSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            // Usable as an index into bankNames because the adapter is backed by that list.
            selectedBankIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * 请求用户信息
     */
    private void bindData() {
        // Runs only in add mode. It reads the holder name from the "name" key of the returned JSON
        // object into etUserName, giving an empty string when the key is missing, and shows an
        // error dialog with the server message on failure.
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        APIMemberRequest.getBankCard_V2(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object tag, Object data) {
                if (progressDialog != null && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                String message = null;
                if (data != null) {
                    JSONObject failureModel = (JSONObject) data;
                    message = failureModel.optString("message");
                }

                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);

            }

            @Override
            public void onSuccess(Object tag, Object data) {
                if (progressDialog != null) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                JSONObject successModel = (JSONObject) data;
                // Null data leaves the holder name field untouched.
                if (successModel == null) return;
                String real_name = successModel.optString("name");
                etUserName.setText(real_name);
            }
        });

    }
}
