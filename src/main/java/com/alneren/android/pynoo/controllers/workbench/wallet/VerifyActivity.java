/*
 * Asks for a password and checks it through APIMemberRequest.checkAdvancePwd, sending the MD5 hash
 * of the trimmed input. On success it sets result code 1029 and finishes; on failure it sets
 * result code 1, shows the error and stays open for another try. The mobile value taken from the
 * bundle in bindParam is passed on to ForgetPasswordCashActivity from the menu.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
import com.alneren.android.pynoo.utils.UtilsMD5;

import org.json.JSONObject;

public class VerifyActivity extends YCBaseFragmentActivity {
    /**
     * Stays empty when the bundle lacks "mobile"; used only as the extra for the forgot-password
     * screen.
     */
    private String mobile = "";

    // 输入支付密码
    private EditText passwordInput;

    @Override
    protected void bindParam(Bundle bundle) {
        if (bundle != null && bundle.containsKey("mobile"))
            mobile = bundle.getString("mobile");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_verify);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.verify, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The forgot-password item hides the keyboard and starts ForgetPasswordCashActivity for a
        // result with request code 1025.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.forget_pwd_for_verify) {
            SystemUtil.hideKeyboard(mContext);
            Intent intent = new Intent(mContext, ForgetPasswordCashActivity.class);
            intent.putExtra("mobile", mobile);
            startActivityForResult(intent, 1025);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties the password field after hiding the keyboard.
     */
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            passwordInput.setText("");
        }
    };

    private View.OnClickListener commitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemUtil.hideKeyboard(mContext);
            // Input that is blank after trimming gets a toast and sends no request.
            if (passwordInput.getText().toString().trim().equals("")) {
                SystemUtil.showToast(mContext, getString(R.string.toast_input_cash_password));
            } else {
                final MaterialDialog dialog = SystemUtil.showMtrlProgress(mContext);
                // The same trimmed text that passed the blank check is hashed, so leading and
                // trailing spaces never reach the server.
                APIMemberRequest.checkAdvancePwd(mContext, UtilsMD5.Md5(passwordInput.getText().toString().trim()), new ICHttpManager.HttpServiceRequestCallBack() {
                    @Override
                    public void onFailure(Object handle, Object responseObject) {

                        // The activity stays open; if the user then leaves without a successful
                        // check, the caller receives code 1.
                        VerifyActivity.this.setResult(1);
                        dialog.dismiss();
                        String message = null;
                        if (responseObject != null)
                            message = ((JSONObject) responseObject).optString("message");
                        SystemUtil.showMtrlDialog(mContext, getString(R.string.error_get_message_failed), message);
                    }

                    @Override
                    public void onSuccess(Object handle, Object responseObject) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        // Overrides any earlier code 1, so a successful retry still returns 1029,
                        // with an intent that has no extras.
                        setResult(1029, intent);
                        VerifyActivity.this.finish();
                    }
                });

            }
        }
    };

    /**
     * Must run after setContentView, which onCreate does, because the views are looked up by id in
     * the loaded layout.
     */
    private void initViews() {
        passwordInput = (EditText) findViewById(R.id.etPWDForWorkBenchToolWalletWithdrawalPWDVerify);
        ImageView clear = (ImageView) findViewById(R.id.ivClearPWDForWorkBenchToolWalletWithdrawalPWDVerify);
        TextView confirm = (TextView) findViewById(R.id.tvCommitForWorkBenchToolWalletWithdrawalPWDVerify);

        clear.setOnClickListener(clearClickListener);
        confirm.setOnClickListener(commitClickListener);
    }
}
