/*
 * Lets the user add an Alipay withdrawal account or edit an existing one, depending on whether an
 * Accounts object arrived in the launch bundle. bindParam stores that object. initViews then
 * either fills the fields from it, masking and locking the real name, or calls bindData to fetch
 * the name from the server. The commit listener checks the inputs, shows a progress dialog and
 * calls either the edit or the binding request, then returns result 1099 and closes on success.
 * initViews reads account, so bindParam must have run before onCreate reaches it.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.models.Accounts;
import com.alneren.android.pynoo.service.APIMemberRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddAlipayAccountActivity extends YCBaseFragmentActivity {

	@Bind(R.id.etAlipayAccountForAddAlipayAccount)   EditText etAlipayAccount;		//支付宝账号
	@Bind(R.id.etRealNameForAddAlipayAccount)        EditText etRealName;         //支付宝真实姓名
    @Bind(R.id.tvCommitForAddAlipayAccount)          TextView tvCommit;           //确认按钮

    /**
     * Set only in bindParam; in edit mode the name submitted comes from here, not from the masked
     * field.
     */
    private Accounts account;           //如果不为空,说明是编辑,-->真实姓名弄成不可以编辑
    /**
     * Kept so the network callbacks can check whether the screen is finishing before they dismiss
     * its progress dialog.
     */
    private Activity activity = this;               //记录当前的Activity

    @Override
    protected void bindParam(Bundle bundle) {
        // Without the "account" key, account stays null and the screen works in add mode.
        if (bundle != null && bundle.containsKey("account")) {
            account = (Accounts) bundle.getSerializable("account");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alipay_account);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_add_alipay_account));
        }
        initViews();
    }

	private void initViews(){
		// Must follow setContentView, since it looks the bound views up in the inflated layout,
		// and must come before any use of the three fields below.
		ButterKnife.bind(this);

        if (account != null) {
            etAlipayAccount.setText(account.getAccount_id());
            // Places the cursor after the prefilled text; this needs a non-null account id.
            etAlipayAccount.setSelection(account.getAccount_id().length());

            // Keeps all but the first character, so "ABC" shows as "*BC"; the field is disabled,
            // and the submit handler sends the stored name instead of this text.
            etRealName.setText("*" + account.getReal_name().substring(1));
            etRealName.setEnabled(false);
        } else {
            bindData();
        }

		tvCommit.setOnClickListener(submitListener);
	}

	/**
     * 如果account为空,则新增,不为空,则是编辑
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            SystemUtil.hideKeyboard(mContext);
            //支付宝账号校验
            if (etAlipayAccount.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_alipay_account));
                return;
            }

            // In edit mode this field holds the masked name, so the check passes there.
            if (etRealName.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_account_name));
                return;
            }

            // Length is measured on the untrimmed text while the request sends the trimmed text,
            // so surrounding spaces count. Both bounds are inclusive: 6 and 40 characters pass, 5
            // and 41 are rejected.
            int length = etAlipayAccount.getText().toString().length();

            //支付宝账号长度在6-40位之间
            if (length < 6 || length > 40) {
                SystemUtil.showToast(mContext, getString(R.string.toast_account_length_wrong));
                return;
            }

            // The dialog stays up until one of the request callbacks below dismisses it.
            final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
            if (account != null) {          //说明是编辑支付宝账号
                // Sends the stored real name rather than the field text, which only shows the
                // masked form.
                APIMemberRequest.doEditAilpay(mContext, etAlipayAccount.getText().toString().trim(),
                        account.getReal_name().trim(),
                        new ICHttpManager.HttpServiceRequestCallBack() {
                            @Override
                            public void onFailure(Object tag, Object data) {
                                // The finishing check skips dismissal once the activity is
                                // closing.
                                if (progressDialog != null && !activity.isFinishing()) {
                                    progressDialog.dismiss();
                                }
                                // Stays null when the failure carries no data; otherwise optString
                                // yields an empty string if "message" is absent.
                                String msg = null;
                                if (data != null) {
                                    JSONObject object = (JSONObject) data;
                                    msg = object.optString("message");
                                }
                                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_modify_zhifubao), msg);
                            }

                            @Override
                            public void onSuccess(Object tag, Object data) {
                                if (progressDialog != null && !activity.isFinishing()) {
                                    progressDialog.dismiss();
                                }
                                // Code 1099 tells the launching screen that the account was saved,
                                // just before this one closes.
                                setResult(1099);
                                finish();
                            }
                        });
            } else {                        //说明是新增支付宝
                // In add mode the name comes from the field, which bindData may already have
                // filled.
                APIMemberRequest.doAilpayBinding(mContext, etAlipayAccount.getText().toString().trim(),
                        etRealName.getText().toString().trim(),
                        new ICHttpManager.HttpServiceRequestCallBack() {
                            @Override
                            public void onFailure(Object tag, Object data) {
                                if (progressDialog != null && !activity.isFinishing()) {
                                    progressDialog.dismiss();
                                }
                                String msg = null;
                                if (data != null) {
                                    JSONObject object = (JSONObject) data;
                                    msg = object.optString("message");
                                }
                                SystemUtil.showMtrlDialog(mContext, getString(R.string.error_add_zhifubao), msg);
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
     * 请求支付宝信息
     */
    private void bindData() {
        // Runs only in add mode. The success data is read as a JSON array, and the first object's
        // "name" prefills the real-name field; a failure shows an error dialog with the server
        // message.
        final MaterialDialog progressDialog = SystemUtil.showMtrlProgress(mContext);
        APIMemberRequest.getAilpay(mContext, new ICHttpManager.HttpServiceRequestCallBack() {
            @Override
            public void onFailure(Object tag, Object data) {
                if (progressDialog != null && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                // Unlike the submit handlers, the message defaults to an empty string here.
                String message = "";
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
                JSONArray successModel = (JSONArray) data;
                JSONObject jsonObject = successModel.optJSONObject(0);
                // An empty array, or a first element that is not an object, leaves the field as it
                // was.
                if (jsonObject == null) return;

                // A first object without "name" sets the field to an empty string.
                String real_name = "";
                if (jsonObject.has("name")) {
                    real_name = jsonObject.optString("name");
                }
                etRealName.setText(real_name);
            }
        });

    }
}
